/*
 * Holds one inventory transaction record, read from JSON by Gson and passed between Android
 * components as a Parcelable. Gson fills the fields through the no-argument constructor, matching
 * each JSON key named in @SerializedName. Callers can also build a record with the all-fields
 * constructor or the setters. To send a record, writeToParcel flattens the fields in a fixed
 * order, and CREATOR rebuilds it by calling the Parcel constructor, which reads them back in that
 * same order. That shared order is the one rule the two methods must keep: they have to stay in
 * step field by field.
 */
package se.zenrera.falcon.network.tardisModels.inventory;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Only primitive ints and Strings are stored, so every field maps directly onto
 * Parcel.writeInt/readInt or writeString/readString, with no nested Parcelables or lists to
 * handle.
 */
public class Transaction implements Parcelable
{
    @SerializedName( "id" )
    @Expose
    private int id;

    @SerializedName( "external_id" )
    @Expose
    private String externalId;

    @SerializedName( "external_reference" )
    @Expose
    private String externalReference;

    @SerializedName( "token" )
    @Expose
    private String token;

    @SerializedName( "channel" )
    @Expose
    private String channel;

    @SerializedName( "transaction_status_id" )
    @Expose
    private int transactionStatusId;

    /**
     * Kept as a raw int, like refund and paymentPending further down. This class does not
     * interpret the value, so any meaning is left to the callers.
     */
    @SerializedName( "invoiced" )
    @Expose
    private int invoiced;

    @SerializedName( "psp_id" )
    @Expose
    private int pspId;

    @SerializedName( "products_token" )
    @Expose
    private String productsToken;

    @SerializedName( "payment_type_id" )
    @Expose
    private int paymentTypeId;

    @SerializedName( "affiliate_id" )
    @Expose
    private int affiliateId;

    @SerializedName( "account_id" )
    @Expose
    private int accountId;

    @SerializedName( "booking_id" )
    @Expose
    private int bookingId;

    @SerializedName( "booking_reference" )
    @Expose
    private String bookingReference;

    @SerializedName( "agreement_id" )
    @Expose
    private int agreementId;

    @SerializedName( "reference" )
    @Expose
    private String reference;

    /**
     * Amount, net and vat are kept as strings exactly as the JSON carries them, so no rounding or
     * parsing happens here and any arithmetic has to parse them first. A missing key leaves the
     * field null, and writeString/readString carry that null through a parcel unchanged.
     */
    @SerializedName( "amount" )
    @Expose
    private String amount;

    @SerializedName( "net" )
    @Expose
    private String net;

    @SerializedName( "vat" )
    @Expose
    private String vat;

    /**
     * The outbound and inbound dates are Strings, while payedDate, created and modified below are
     * ints. Gson rejects a JSON value that cannot be read as an int for those int fields, so
     * changing the field type must follow the server's format.
     */
    @SerializedName( "outbound_date" )
    @Expose
    private String outboundDate;

    @SerializedName( "outbound_origin_id" )
    @Expose
    private int outboundOriginId;

    @SerializedName( "outbound_destination_id" )
    @Expose
    private int outboundDestinationId;

    @SerializedName( "outbound_schedule_id" )
    @Expose
    private int outboundScheduleId;

    @SerializedName( "outbound_product_id" )
    @Expose
    private int outboundProductId;

    @SerializedName( "inbound_date" )
    @Expose
    private String inboundDate;

    @SerializedName( "inbound_origin_id" )
    @Expose
    private int inboundOriginId;

    @SerializedName( "inbound_destination_id" )
    @Expose
    private int inboundDestinationId;

    @SerializedName( "inbound_schedule_id" )
    @Expose
    private int inboundScheduleId;

    @SerializedName( "inbound_product_id" )
    @Expose
    private int inboundProductId;

    @SerializedName( "refund" )
    @Expose
    private int refund;

    @SerializedName( "payment_pending" )
    @Expose
    private int paymentPending;

    /**
     * As an int, this field holds at most 2147483647. A larger JSON number does not fit and makes
     * Gson fail rather than wrap around.
     */
    @SerializedName( "payed_date" )
    @Expose
    private int payedDate;

    @SerializedName( "created" )
    @Expose
    private int created;

    @SerializedName( "modified" )
    @Expose
    private int modified;

    /**
     * Gives Gson a no-argument constructor to create instances through. Nothing is initialised
     * here, so any field missing from the JSON stays 0 for ints and null for Strings.
     */
    public Transaction()
    {
        //--default cto
    }

    /**
     * Parameters follow the field declaration order. Many neighbouring parameters are plain ints,
     * such as the origin, destination, schedule and product ids, so passing two of them in the
     * wrong order still compiles and silently stores swapped values.
     */
    public Transaction( int id, String externalId, String externalReference, String token, String channel,
        int transactionStatusId, int invoiced, int pspId, String productsToken, int paymentTypeId, int affiliateId,
        int accountId, int bookingId, String bookingReference, int agreementId, String reference, String amount,
        String net, String vat, String outboundDate, int outboundOriginId, int outboundDestinationId,
        int outboundScheduleId, int outboundProductId, String inboundDate, int inboundOriginId,
        int inboundDestinationId, int inboundScheduleId, int inboundProductId, int refund, int paymentPending,
        int payedDate, int created, int modified )
    {
        // Assigns each field once, with no validation, so null Strings and any int value,
        // including 0 or negative values, are accepted as given.
        this.id = id;
        this.externalId = externalId;
        this.externalReference = externalReference;
        this.token = token;
        this.channel = channel;
        this.transactionStatusId = transactionStatusId;
        this.invoiced = invoiced;
        this.pspId = pspId;
        this.productsToken = productsToken;
        this.paymentTypeId = paymentTypeId;
        this.affiliateId = affiliateId;
        this.accountId = accountId;
        this.bookingId = bookingId;
        this.bookingReference = bookingReference;
        this.agreementId = agreementId;
        this.reference = reference;
        this.amount = amount;
        this.net = net;
        this.vat = vat;
        this.outboundDate = outboundDate;
        this.outboundOriginId = outboundOriginId;
        this.outboundDestinationId = outboundDestinationId;
        this.outboundScheduleId = outboundScheduleId;
        this.outboundProductId = outboundProductId;
        this.inboundDate = inboundDate;
        this.inboundOriginId = inboundOriginId;
        this.inboundDestinationId = inboundDestinationId;
        this.inboundScheduleId = inboundScheduleId;
        this.inboundProductId = inboundProductId;
        this.refund = refund;
        this.paymentPending = paymentPending;
        this.payedDate = payedDate;
        this.created = created;
        this.modified = modified;
    }

    /**
     * Rebuilds a record from a parcel by reading values positionally, because a Parcel carries no
     * field names. The sequence of readInt and readString calls must mirror writeToParcel exactly.
     * If one String read is misplaced, every later value is taken from the wrong slot, for example
     * an int id read as a String.
     */
    protected Transaction( Parcel in )
    {
        // The first read is id, matching the first writeInt in writeToParcel. Any new field has to
        // be added at the same position in both methods.
        this.id = in.readInt();
        this.externalId = in.readString();
        this.externalReference = in.readString();
        this.token = in.readString();
        this.channel = in.readString();
        this.transactionStatusId = in.readInt();
        this.invoiced = in.readInt();
        this.pspId = in.readInt();
        this.productsToken = in.readString();
        this.paymentTypeId = in.readInt();
        this.affiliateId = in.readInt();
        this.accountId = in.readInt();
        this.bookingId = in.readInt();
        this.bookingReference = in.readString();
        this.agreementId = in.readInt();
        this.reference = in.readString();
        this.amount = in.readString();
        this.net = in.readString();
        this.vat = in.readString();
        // outboundDate is read as a String between vat and outboundOriginId, mirroring the write
        // order. Keeping this mix of String and int reads aligned is what keeps the dates and ids
        // in the right fields.
        this.outboundDate = in.readString();
        this.outboundOriginId = in.readInt();
        this.outboundDestinationId = in.readInt();
        this.outboundScheduleId = in.readInt();
        this.outboundProductId = in.readInt();
        this.inboundDate = in.readString();
        this.inboundOriginId = in.readInt();
        this.inboundDestinationId = in.readInt();
        this.inboundScheduleId = in.readInt();
        this.inboundProductId = in.readInt();
        this.refund = in.readInt();
        this.paymentPending = in.readInt();
        // The last three reads are ints, in the same order as the three final writeInt calls. If
        // the field count here and in writeToParcel disagree, the next object in the same parcel
        // starts at the wrong offset.
        this.payedDate = in.readInt();
        this.created = in.readInt();
        this.modified = in.readInt();
    }

    /**
     * The getters and setters below read and write the fields directly, with no copying, checks or
     * derived values. A setter call therefore changes what the next writeToParcel or Gson
     * serialisation emits.
     */
    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public String getExternalId()
    {
        return externalId;
    }

    public void setExternalId( String externalId )
    {
        this.externalId = externalId;
    }

    public String getExternalReference()
    {
        return externalReference;
    }

    public void setExternalReference( String externalReference )
    {
        this.externalReference = externalReference;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken( String token )
    {
        this.token = token;
    }

    public String getChannel()
    {
        return channel;
    }

    public void setChannel( String channel )
    {
        this.channel = channel;
    }

    public int getTransactionStatusId()
    {
        return transactionStatusId;
    }

    public void setTransactionStatusId( int transactionStatusId )
    {
        this.transactionStatusId = transactionStatusId;
    }

    public int getInvoiced()
    {
        return invoiced;
    }

    public void setInvoiced( int invoiced )
    {
        this.invoiced = invoiced;
    }

    public int getPspId()
    {
        return pspId;
    }

    public void setPspId( int pspId )
    {
        this.pspId = pspId;
    }

    public String getProductsToken()
    {
        return productsToken;
    }

    public void setProductsToken( String productsToken )
    {
        this.productsToken = productsToken;
    }

    public int getPaymentTypeId()
    {
        return paymentTypeId;
    }

    public void setPaymentTypeId( int paymentTypeId )
    {
        this.paymentTypeId = paymentTypeId;
    }

    public int getAffiliateId()
    {
        return affiliateId;
    }

    public void setAffiliateId( int affiliateId )
    {
        this.affiliateId = affiliateId;
    }

    public int getAccountId()
    {
        return accountId;
    }

    public void setAccountId( int accountId )
    {
        this.accountId = accountId;
    }

    public int getBookingId()
    {
        return bookingId;
    }

    public void setBookingId( int bookingId )
    {
        this.bookingId = bookingId;
    }

    public String getBookingReference()
    {
        return bookingReference;
    }

    public void setBookingReference( String bookingReference )
    {
        this.bookingReference = bookingReference;
    }

    public int getAgreementId()
    {
        return agreementId;
    }

    public void setAgreementId( int agreementId )
    {
        this.agreementId = agreementId;
    }

    public String getReference()
    {
        return reference;
    }

    public void setReference( String reference )
    {
        this.reference = reference;
    }

    /**
     * Returns the amount string exactly as stored, which is possibly null if the JSON omitted it.
     * Callers must parse it themselves before doing any arithmetic.
     */
    public String getAmount()
    {
        return amount;
    }

    public void setAmount( String amount )
    {
        this.amount = amount;
    }

    public String getNet()
    {
        return net;
    }

    public void setNet( String net )
    {
        this.net = net;
    }

    public String getVat()
    {
        return vat;
    }

    public void setVat( String vat )
    {
        this.vat = vat;
    }

    public String getOutboundDate()
    {
        return outboundDate;
    }

    public void setOutboundDate( String outboundDate )
    {
        this.outboundDate = outboundDate;
    }

    public int getOutboundOriginId()
    {
        return outboundOriginId;
    }

    public void setOutboundOriginId( int outboundOriginId )
    {
        this.outboundOriginId = outboundOriginId;
    }

    public int getOutboundDestinationId()
    {
        return outboundDestinationId;
    }

    public void setOutboundDestinationId( int outboundDestinationId )
    {
        this.outboundDestinationId = outboundDestinationId;
    }

    public int getOutboundScheduleId()
    {
        return outboundScheduleId;
    }

    public void setOutboundScheduleId( int outboundScheduleId )
    {
        this.outboundScheduleId = outboundScheduleId;
    }

    public int getOutboundProductId()
    {
        return outboundProductId;
    }

    public void setOutboundProductId( int outboundProductId )
    {
        this.outboundProductId = outboundProductId;
    }

    public String getInboundDate()
    {
        return inboundDate;
    }

    public void setInboundDate( String inboundDate )
    {
        this.inboundDate = inboundDate;
    }

    public int getInboundOriginId()
    {
        return inboundOriginId;
    }

    public void setInboundOriginId( int inboundOriginId )
    {
        this.inboundOriginId = inboundOriginId;
    }

    public int getInboundDestinationId()
    {
        return inboundDestinationId;
    }

    public void setInboundDestinationId( int inboundDestinationId )
    {
        this.inboundDestinationId = inboundDestinationId;
    }

    public int getInboundScheduleId()
    {
        return inboundScheduleId;
    }

    public void setInboundScheduleId( int inboundScheduleId )
    {
        this.inboundScheduleId = inboundScheduleId;
    }

    public int getInboundProductId()
    {
        return inboundProductId;
    }

    public void setInboundProductId( int inboundProductId )
    {
        this.inboundProductId = inboundProductId;
    }

    public int getRefund()
    {
        return refund;
    }

    public void setRefund( int refund )
    {
        this.refund = refund;
    }

    public int getPaymentPending()
    {
        return paymentPending;
    }

    public void setPaymentPending( int paymentPending )
    {
        this.paymentPending = paymentPending;
    }

    /**
     * Returns the raw int from JSON key payed_date. No date conversion happens in this class.
     */
    public int getPayedDate()
    {
        return payedDate;
    }

    public void setPayedDate( int payedDate )
    {
        this.payedDate = payedDate;
    }

    public int getCreated()
    {
        return created;
    }

    public void setCreated( int created )
    {
        this.created = created;
    }

    public int getModified()
    {
        return modified;
    }

    public void setModified( int modified )
    {
        this.modified = modified;
    }

    //<editor-fold desc="parcelable implementations">----------------------------------------------

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // The sequence of writes below is the parcel's layout, and the Parcel constructor reads it
        // back one-to-one. The flags argument is not used because no field is itself Parcelable.
        dest.writeInt( this.id );
        dest.writeString( this.externalId );
        dest.writeString( this.externalReference );
        dest.writeString( this.token );
        dest.writeString( this.channel );
        dest.writeInt( this.transactionStatusId );
        dest.writeInt( this.invoiced );
        dest.writeInt( this.pspId );
        dest.writeString( this.productsToken );
        dest.writeInt( this.paymentTypeId );
        dest.writeInt( this.affiliateId );
        dest.writeInt( this.accountId );
        dest.writeInt( this.bookingId );
        dest.writeString( this.bookingReference );
        dest.writeInt( this.agreementId );
        dest.writeString( this.reference );
        // These three String writes for amount, net and vat come after the reference string and
        // before outboundDate. The constructor has to consume them at that same point.
        dest.writeString( this.amount );
        dest.writeString( this.net );
        dest.writeString( this.vat );
        dest.writeString( this.outboundDate );
        dest.writeInt( this.outboundOriginId );
        dest.writeInt( this.outboundDestinationId );
        dest.writeInt( this.outboundScheduleId );
        dest.writeInt( this.outboundProductId );
        dest.writeString( this.inboundDate );
        dest.writeInt( this.inboundOriginId );
        dest.writeInt( this.inboundDestinationId );
        dest.writeInt( this.inboundScheduleId );
        dest.writeInt( this.inboundProductId );
        // The trailing int fields are written last, in declaration order, so the two methods can
        // be compared line by line against the field list.
        dest.writeInt( this.refund );
        dest.writeInt( this.paymentPending );
        dest.writeInt( this.payedDate );
        dest.writeInt( this.created );
        dest.writeInt( this.modified );
    }

    /**
     * Returns 0 because the parcel holds only ints and Strings and never a file descriptor, so the
     * CONTENTS_FILE_DESCRIPTOR bit stays clear.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android unmarshals a Parcelable by looking up a public static final field named CREATOR, so
     * renaming this field or making it non-static stops Transaction from being read back from a
     * parcel.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>()
    {
        @Override
        public Transaction createFromParcel( Parcel in )
        {
            // Delegates to the protected Parcel constructor. This keeps the read order in a single
            // place, beside the other constructors.
            return new Transaction( in );
        }

        @Override
        public Transaction[] newArray( int size )
        {
            // Returns an array of the requested size with every slot null. Parcel uses it when
            // reading arrays of Transaction, then fills each slot via createFromParcel.
            return new Transaction[size];
        }
    };

    //</editor-fold>------------------------------------------------------------------------------ end
}
