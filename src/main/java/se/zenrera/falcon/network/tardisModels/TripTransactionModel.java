/*
 * Carries the amounts, trip legs, tokens and agreement id of a trip transaction as a Gson-mapped
 * object. It is shaped like TransactionModel but has fewer fields, plus upgrade, loyalty-seating
 * and locale values. Two fields start with values, so a fresh instance already carries them before
 * any setter runs.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripTransactionModel {
    /**
     * isUpgrade starts false and channel starts "Mobile-App". Gson builds this class through its
     * implicit no-arg constructor, so these starting values survive when the incoming JSON lacks
     * the key, and they are written out on serialization unless a setter changes them. Setting
     * either to null makes Gson leave that key out under its default settings.
     */
    @SerializedName("is_upgrade")
    @Expose
    private Boolean isUpgrade = false;
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("net")
    @Expose
    private Integer net;
    @SerializedName("outbound")
    @Expose
    private TripModel outbound;
    @SerializedName("inbound")
    @Expose
    private TripModel inbound;
    @SerializedName("channel")
    @Expose
    private String channel = "Mobile-App";
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("products_token")
    @Expose
    private String productsToken;
    @SerializedName("agreement_id")
    @Expose
    private Integer agreementId;
    /**
     * freeLoyaltySeating and locale have no starting value, so unless they are set they are null
     * and, under Gson's default settings, do not appear in serialized JSON at all.
     */
    @SerializedName("free_loyalty_seating")
    @Expose
    private Boolean freeLoyaltySeating;
    @SerializedName("locale")
    @Expose
    private String locale;

    public Boolean getIsUpgrade() {
        return isUpgrade;
    }

    public void setIsUpgrade(Boolean isUpgrade) {
        this.isUpgrade = isUpgrade;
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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProductsToken() {
        return productsToken;
    }

    public void setProductsToken(String productsToken) {
        this.productsToken = productsToken;
    }

    public Integer getAgreementId() {
        return agreementId;
    }

    public void setAgreementId(Integer agreementId) {
        this.agreementId = agreementId;
    }

    public Boolean getFreeLoyaltySeating() {
        return freeLoyaltySeating;
    }

    public void setFreeLoyaltySeating(Boolean freeLoyaltySeating) {
        this.freeLoyaltySeating = freeLoyaltySeating;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
