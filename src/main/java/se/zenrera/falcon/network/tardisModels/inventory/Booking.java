/*
 * Holds one booking as Gson maps it from JSON and lets Android pass it between components as a
 * Parcel. Each field takes its JSON key from @SerializedName; the nested lists and trips come from
 * Transaction, Discount and Trip. Only 25 of the 31 fields travel through the Parcel:
 * writeToParcel and the Parcel constructor share one fixed order, and agreement,
 * cancelledByAccount, transactions, discounts, outbound and inbound are left out, so a copy
 * rebuilt through CREATOR has those six as null.
 */
package se.zenrera.falcon.network.tardisModels.inventory;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Booking implements Parcelable {

    /**
     * id is the first value in the Parcel and originalBooking the last.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("referencenumber")
    @Expose
    private String referencenumber;
    /**
     * accountId, agreementId and affiliateId are plain ints; a missing key reads as 0, so 0 cannot
     * be told apart from an absent id.
     */
    @SerializedName("account_id")
    @Expose
    private int accountId;
    @SerializedName("agreement_id")
    @Expose
    private int agreementId;
    @SerializedName("affiliate_id")
    @Expose
    private int affiliateId;
    @SerializedName("status")
    @Expose
    private int status;
    /**
     * price and realPrice are both stored as ints from separate JSON keys; nothing here derives
     * one from the other.
     */
    @SerializedName("price")
    @Expose
    private int price;
    /**
     * The one double field, so it is the only value parcelled with writeDouble and readDouble.
     */
    @SerializedName("vat")
    @Expose
    private double vat;
    /**
     * created, modified and cancelled are plain ints here; no conversion to dates happens in this
     * class.
     */
    @SerializedName("created")
    @Expose
    private int created;
    @SerializedName("modified")
    @Expose
    private int modified;
    @SerializedName("cancelled_by_account_id")
    @Expose
    private int cancelledByAccountId;
    @SerializedName("cancelled")
    @Expose
    private int cancelled;
    /**
     * date is kept as a string while week, year and month arrive as separate ints; this class
     * never checks that they agree.
     */
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("week_nr")
    @Expose
    private int weekNr;
    @SerializedName("year")
    @Expose
    private int year;
    @SerializedName("month")
    @Expose
    private int month;
    @SerializedName("psp_id")
    @Expose
    private String pspId;
    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("locale_id")
    @Expose
    private int localeId;
    /**
     * originalBookingId as an int and originalBooking as a string come from separate JSON keys;
     * nothing here links them.
     */
    @SerializedName("original_booking_id")
    @Expose
    private int originalBookingId;
    @SerializedName("upgrade_type")
    @Expose
    private String upgradeType;
    @SerializedName("recurring_klarna_token")
    @Expose
    private String recurringKlarnaToken;
    @SerializedName("account_email")
    @Expose
    private String accountEmail;
    /**
     * Declared Object so Gson can store any JSON value here: a JSON object becomes a map, a string
     * a String, and null stays null. The setter and the long constructor accept only a String.
     */
    @SerializedName("agreement")
    @Expose
    private Object agreement;
    /**
     * Same Object typing as agreement; not written to the Parcel.
     */
    @SerializedName("cancelled_by_account")
    @Expose
    private Object cancelledByAccount;
    /**
     * The explicit null initialiser matches the default; a booking without this key, or one
     * rebuilt from a Parcel, has no list here.
     */
    @SerializedName("transactions")
    @Expose
    private List<Transaction> transactions = null;
    @SerializedName("real_price")
    @Expose
    private int realPrice;
    /**
     * Same null default as transactions; getDiscounts returns this list itself.
     */
    @SerializedName("discounts")
    @Expose
    private List<Discount> discounts = null;
    /**
     * outbound and inbound are separate Trip objects; either may be null, for example inbound when
     * the JSON has no "inbound" key, and neither is parcelled.
     */
    @SerializedName("outbound")
    @Expose
    private Trip outbound;
    @SerializedName("inbound")
    @Expose
    private Trip inbound;
    @SerializedName("original_booking")
    @Expose
    private String originalBooking;

    /**
     * Leaves ints at 0, vat at 0.0 and references at null.
     */
    public Booking() {
        super();
    }

    /**
     * Sets all 31 fields in declaration order; agreement and cancelledByAccount are passed as
     * String though stored as Object.
     */
    @SuppressWarnings("unused")
    public Booking(int id, String referencenumber, int accountId, int agreementId, int affiliateId, int status, int price, double vat, int created, int modified, int cancelledByAccountId, int cancelled, String date, int weekNr, int year, int month, String pspId, String channel, int localeId, int originalBookingId, String upgradeType, String recurringKlarnaToken, String accountEmail, String agreement, String cancelledByAccount, List<Transaction> transactions, int realPrice, List<Discount> discounts, Trip outbound, Trip inbound, String originalBooking) {
        super();
        this.id = id;
        this.referencenumber = referencenumber;
        this.accountId = accountId;
        this.agreementId = agreementId;
        this.affiliateId = affiliateId;
        this.status = status;
        this.price = price;
        this.vat = vat;
        this.created = created;
        this.modified = modified;
        this.cancelledByAccountId = cancelledByAccountId;
        this.cancelled = cancelled;
        this.date = date;
        this.weekNr = weekNr;
        this.year = year;
        this.month = month;
        this.pspId = pspId;
        this.channel = channel;
        this.localeId = localeId;
        this.originalBookingId = originalBookingId;
        this.upgradeType = upgradeType;
        this.recurringKlarnaToken = recurringKlarnaToken;
        this.accountEmail = accountEmail;
        this.agreement = agreement;
        this.cancelledByAccount = cancelledByAccount;
        this.transactions = transactions;
        this.realPrice = realPrice;
        this.discounts = discounts;
        this.outbound = outbound;
        this.inbound = inbound;
        this.originalBooking = originalBooking;
    }

    /**
     * Reads the 25 parcelled values in the exact order writeToParcel writes them; vat is the only
     * double, read eighth. Adding a field on one side only, or swapping two, shifts every later
     * read: an extra writeString after id would land in referencenumber and push referencenumber's
     * text into accountId's readInt. The six unparcelled fields keep their defaults.
     */
    protected Booking(Parcel in) {
        id = in.readInt();
        referencenumber = in.readString();
        accountId = in.readInt();
        agreementId = in.readInt();
        affiliateId = in.readInt();
        status = in.readInt();
        price = in.readInt();
        vat = in.readDouble();
        created = in.readInt();
        modified = in.readInt();
        cancelledByAccountId = in.readInt();
        cancelled = in.readInt();
        date = in.readString();
        weekNr = in.readInt();
        year = in.readInt();
        month = in.readInt();
        pspId = in.readString();
        channel = in.readString();
        localeId = in.readInt();
        originalBookingId = in.readInt();
        upgradeType = in.readString();
        recurringKlarnaToken = in.readString();
        accountEmail = in.readString();
        realPrice = in.readInt();
        originalBooking = in.readString();
    }

    /**
     * Android uses CREATOR to unmarshal bookings; createFromParcel calls the Parcel constructor
     * and newArray returns an array of nulls.
     */
    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReferencenumber() {
        return referencenumber;
    }

    public void setReferencenumber(String referencenumber) {
        this.referencenumber = referencenumber;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getAgreementId() {
        return agreementId;
    }

    public void setAgreementId(int agreementId) {
        this.agreementId = agreementId;
    }

    public int getAffiliateId() {
        return affiliateId;
    }

    public void setAffiliateId(int affiliateId) {
        this.affiliateId = affiliateId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public double getVat() {
        return vat;
    }

    @SuppressWarnings("unused")
    public void setVat(double vat) {
        this.vat = vat;
    }

    public int getCreated() {
        return created;
    }

    @SuppressWarnings("unused")
    public void setCreated(int created) {
        this.created = created;
    }

    public int getModified() {
        return modified;
    }

    @SuppressWarnings("unused")
    public void setModified(int modified) {
        this.modified = modified;
    }

    @SuppressWarnings("unused")
    public int getCancelledByAccountId() {
        return cancelledByAccountId;
    }

    @SuppressWarnings("unused")
    public void setCancelledByAccountId(int cancelledByAccountId) {
        this.cancelledByAccountId = cancelledByAccountId;
    }

    public int getCancelled() {
        return cancelled;
    }

    @SuppressWarnings("unused")
    public void setCancelled(int cancelled) {
        this.cancelled = cancelled;
    }

    public String getDate() {
        return date;
    }

    @SuppressWarnings("unused")
    public void setDate(String date) {
        this.date = date;
    }

    public int getWeekNr() {
        return weekNr;
    }

    @SuppressWarnings("unused")
    public void setWeekNr(int weekNr) {
        this.weekNr = weekNr;
    }

    public int getYear() {
        return year;
    }

    @SuppressWarnings("unused")
    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    @SuppressWarnings("unused")
    public void setMonth(int month) {
        this.month = month;
    }

    public String getPspId() {
        return pspId;
    }

    @SuppressWarnings("unused")
    public void setPspId(String pspId) {
        this.pspId = pspId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getLocaleId() {
        return localeId;
    }

    @SuppressWarnings("unused")
    public void setLocaleId(int localeId) {
        this.localeId = localeId;
    }

    public int getOriginalBookingId() {
        return originalBookingId;
    }

    public void setOriginalBookingId(int originalBookingId) {
        this.originalBookingId = originalBookingId;
    }

    public String getUpgradeType() {
        return upgradeType;
    }

    @SuppressWarnings("unused")
    public void setUpgradeType(String upgradeType) {
        this.upgradeType = upgradeType;
    }

    public String getRecurringKlarnaToken() {
        return recurringKlarnaToken;
    }

    @SuppressWarnings("unused")
    public void setRecurringKlarnaToken(String recurringKlarnaToken) {
        this.recurringKlarnaToken = recurringKlarnaToken;
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    @SuppressWarnings("unused")
    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    /**
     * Returns whatever Gson or the setter stored, so callers must check the runtime type before
     * casting.
     */
    public Object getAgreement() {
        return agreement;
    }

    /**
     * Accepts only a String, so a map that Gson placed here cannot be put back through this
     * method.
     */
    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public Object getCancelledByAccount() {
        return cancelledByAccount;
    }

    public void setCancelledByAccount(String cancelledByAccount) {
        this.cancelledByAccount = cancelledByAccount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it affect this booking.
     */
    public List<Transaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    public int getRealPrice() {
        return realPrice;
    }

    @SuppressWarnings("unused")
    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }

    public List<Discount> getDiscounts() {
        return discounts;
    }

    @SuppressWarnings("unused")
    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    /**
     * May be null, and the Parcel never carries it.
     */
    public Trip getOutbound() {
        return outbound;
    }

    public void setOutbound(Trip outbound) {
        this.outbound = outbound;
    }

    public Trip getInbound() {
        return inbound;
    }

    public void setInbound(Trip inbound) {
        this.inbound = inbound;
    }

    public String getOriginalBooking() {
        return originalBooking;
    }

    public void setOriginalBooking(String originalBooking) {
        this.originalBooking = originalBooking;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 25 values: ints, one double for vat and strings, with null strings allowed. flags is
     * unused since nothing written is a Parcelable. The lists, the trips and the two Object fields
     * are not written, so the Parcel constructor cannot restore them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(referencenumber);
        dest.writeInt(accountId);
        dest.writeInt(agreementId);
        dest.writeInt(affiliateId);
        dest.writeInt(status);
        dest.writeInt(price);
        dest.writeDouble(vat);
        dest.writeInt(created);
        dest.writeInt(modified);
        dest.writeInt(cancelledByAccountId);
        dest.writeInt(cancelled);
        dest.writeString(date);
        dest.writeInt(weekNr);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeString(pspId);
        dest.writeString(channel);
        dest.writeInt(localeId);
        dest.writeInt(originalBookingId);
        dest.writeString(upgradeType);
        dest.writeString(recurringKlarnaToken);
        dest.writeString(accountEmail);
        dest.writeInt(realPrice);
        dest.writeString(originalBooking);
    }
}
