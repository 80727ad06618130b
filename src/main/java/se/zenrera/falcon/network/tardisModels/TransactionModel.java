/*
 * Holds one transaction record as Gson maps it from JSON, with each field bound to its key by
 * @SerializedName and read or replaced through getter and setter pairs that add no logic. It nests
 * a TripModel for each of the outbound and inbound legs, the same pair of keys that SeatsData and
 * TripTransactionModel use. Most fields are boxed or Object and so come back null when their key
 * is missing, while hasInvoice is the one primitive and reads false instead. Several Java names
 * differ from their JSON keys, so search by the key string, not the getter, when tracing a value
 * back to the payload.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionModel {
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * external_id and external_reference are Object, so their Java type follows the JSON value: a
     * number arrives as Double, text as String and an object as a map. Check with instanceof
     * before casting.
     */
    @SerializedName("external_id")
    @Expose
    private Object externalId;
    @SerializedName("external_reference")
    @Expose
    private Object externalReference;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("transaction_status_id")
    @Expose
    private Integer transactionStatusId;
    /**
     * Gson binds by field, not by getter, so the key "agreement_invoice" fills hasInvoice, which
     * is read through hasInvoice() rather than a get-style method. As a primitive, it stays false
     * when the JSON says false, when the key is absent and when the value is JSON null, because
     * Gson skips null for primitive fields.
     */
    @SerializedName("agreement_invoice")
    @Expose
    private boolean hasInvoice;
    @SerializedName("invoiced")
    @Expose
    private Integer invoiced;
    @SerializedName("psp_id")
    @Expose
    private Integer pspId;
    @SerializedName("products_token")
    @Expose
    private String productsToken;
    /**
     * payment_type_id, affiliate_id, account_id and booking_id are all Object, so a numeric id
     * such as 42 comes back as the Double 42.0. Convert it before comparing with the Integer ids
     * in this class.
     */
    @SerializedName("payment_type_id")
    @Expose
    private Object paymentTypeId;
    @SerializedName("affiliate_id")
    @Expose
    private Object affiliateId;
    @SerializedName("account_id")
    @Expose
    private Object accountId;
    @SerializedName("booking_id")
    @Expose
    private Object bookingId;
    /**
     * Two different keys feed two fields. "bookingreference" goes to reference (Object, read by
     * getReference) and "booking_reference" goes to bookingReference (String). A payload may fill
     * either, both or neither, and nothing here merges them.
     */
    @SerializedName("bookingreference")
    @Expose
    private Object reference;
    @SerializedName("booking_reference")
    @Expose
    private String bookingReference;
    @SerializedName("agreement_id")
    @Expose
    private Integer agreementId;
    @SerializedName("agreement_name")
    @Expose
    private String agreementName;
    /**
     * amount and net are whole numbers while vat is a Double. A fractional JSON value for amount
     * or net, such as 99.5, makes Gson reject the whole payload with a JsonSyntaxException, and
     * nothing here checks that amount, net and vat agree.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("net")
    @Expose
    private Integer net;
    @SerializedName("vat")
    @Expose
    private Double vat;
    @SerializedName("refund")
    @Expose
    private Integer refund;
    @SerializedName("payment_pending")
    @Expose
    private Integer paymentPending;
    /**
     * payed_date, created and modified are held as 32-bit Integer values. A JSON number above
     * Integer.MAX_VALUE (2147483647) fails the whole parse rather than being truncated.
     */
    @SerializedName("payed_date")
    @Expose
    private Integer payedDate;
    @SerializedName("created")
    @Expose
    private Integer created;
    @SerializedName("modified")
    @Expose
    private Integer modified;
    @SerializedName("transaction_type")
    @Expose
    private Integer transactionType;
    @SerializedName("outbound")
    @Expose
    private TripModel outbound;
    @SerializedName("inbound")
    @Expose
    private TripModel inbound;
    /**
     * audit entries are kept as raw Gson values (maps, lists, Double, String, Boolean), so reading
     * them needs a runtime type check on each element. The explicit null matches the default, and
     * the list stays null when the key is missing.
     */
    @SerializedName("audit")
    @Expose
    private List<Object> audit = null;
    @SerializedName("agreement_address")
    @Expose
    private String agreementAddress;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Object getExternalId() {
        return externalId;
    }

    public void setExternalId(Object externalId) {
        this.externalId = externalId;
    }

    public Object getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(Object externalReference) {
        this.externalReference = externalReference;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Integer getTransactionStatusId() {
        return transactionStatusId;
    }

    public void setTransactionStatusId(Integer transactionStatusId) {
        this.transactionStatusId = transactionStatusId;
    }

    public Integer getInvoiced() {
        return invoiced;
    }

    public void setInvoiced(Integer invoiced) {
        this.invoiced = invoiced;
    }

    public Integer getPspId() {
        return pspId;
    }

    public void setPspId(Integer pspId) {
        this.pspId = pspId;
    }

    public String getProductsToken() {
        return productsToken;
    }

    public void setProductsToken(String productsToken) {
        this.productsToken = productsToken;
    }

    public Object getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(Object paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public Object getAffiliateId() {
        return affiliateId;
    }

    public void setAffiliateId(Object affiliateId) {
        this.affiliateId = affiliateId;
    }

    public Object getAccountId() {
        return accountId;
    }

    public void setAccountId(Object accountId) {
        this.accountId = accountId;
    }

    public Object getBookingId() {
        return bookingId;
    }

    public void setBookingId(Object bookingId) {
        this.bookingId = bookingId;
    }

    public String getBookingReference() {
        return bookingReference;
    }

    public void setBookingReference(String bookingReference) {
        this.bookingReference = bookingReference;
    }

    public Integer getAgreementId() {
        return agreementId;
    }

    public void setAgreementId(Integer agreementId) {
        this.agreementId = agreementId;
    }

    public Object getReference() {
        return reference;
    }

    public void setReference(Object reference) {
        this.reference = reference;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getNet() {
        return net;
    }

    public void setNet(Integer net) {
        this.net = net;
    }

    public Double getVat() {
        return vat;
    }

    public void setVat(Double vat) {
        this.vat = vat;
    }

    public Integer getRefund() {
        return refund;
    }

    public void setRefund(Integer refund) {
        this.refund = refund;
    }

    public Integer getPaymentPending() {
        return paymentPending;
    }

    public void setPaymentPending(Integer paymentPending) {
        this.paymentPending = paymentPending;
    }

    public Integer getPayedDate() {
        return payedDate;
    }

    public void setPayedDate(Integer payedDate) {
        this.payedDate = payedDate;
    }

    public Integer getCreated() {
        return created;
    }

    public void setCreated(Integer created) {
        this.created = created;
    }

    public Integer getModified() {
        return modified;
    }

    public void setModified(Integer modified) {
        this.modified = modified;
    }

    public Integer getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(Integer transactionType) {
        this.transactionType = transactionType;
    }

    public TripModel getOutbound() {
        return outbound;
    }

    public void setOutbound(TripModel outbound) {
        this.outbound = outbound;
    }

    public TripModel getInbound() {
        return inbound;
    }

    public void setInbound(TripModel inbound) {
        this.inbound = inbound;
    }

    public List<Object> getAudit() {
        return audit;
    }

    public void setAudit(List<Object> audit) {
        this.audit = audit;
    }

    public boolean hasInvoice() {
        return hasInvoice;
    }

    public void setHasInvoice(boolean hasInvoice) {
        this.hasInvoice = hasInvoice;
    }

    public String getAgreementName() {
        return agreementName;
    }

    public void setAgreementName(String agreementName) {
        this.agreementName = agreementName;
    }

    public String getAgreementAddress() {
        return agreementAddress;
    }

    public void setAgreementAddress(String agreementAddress) {
        this.agreementAddress = agreementAddress;
    }

}
