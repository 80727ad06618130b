/*
 * Holds one commuter card record as plain fields and lets Android pass it between components as a
 * Parcel. writeToParcel flattens the seventeen fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in exactly that order, so both lists must
 * change together. toString prints every field by name, including the personal ones such as email
 * and mobile.
 */
package se.zenrera.falcon.network.tardisModels.account;

import android.os.Parcel;
import android.os.Parcelable;

public class CommuterCard implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; createFromParcel delegates to the
     * protected Parcel constructor and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<CommuterCard> CREATOR = new Creator<CommuterCard>() {
        @Override
        public CommuterCard createFromParcel(Parcel in) {
            return new CommuterCard(in);
        }

        @Override
        public CommuterCard[] newArray(int size) {
            return new CommuterCard[size];
        }
    };
    /**
     * transaction_id is the first value in the Parcel and locale_id the last; see writeToParcel
     * for the full order.
     */
    private int transaction_id;
    private String product_name;
    private String name;
    private String name_label;
    private String valid_from;
    private String valid_to;
    private String amount;
    /**
     * uses, used and max_uses are three separate counters stored as given; nothing here relates
     * them to each other or checks their range.
     */
    private int uses;
    private int used;
    private int max_uses;
    private String code;
    private String firstname;
    private String lastname;
    private String email;
    private String mobile;
    private String ebno;
    private int locale_id;

    /**
     * Leaves every int at 0 and every String at null, so a card built this way and then parcelled
     * writes zeros and nulls.
     */
    public CommuterCard() {

    }

    public int getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(int transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_label() {
        return name_label;
    }

    public void setName_label(String name_label) {
        this.name_label = name_label;
    }

    public String getValid_from() { return valid_from; }

    public void setValid_from(String valid_from) {
        this.valid_from = valid_from;
    }

    public String getValid_to() {
        return valid_to;
    }

    public void setValid_to(String valid_to) {
        this.valid_to = valid_to;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getUses() {
        return uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public int getMax_uses() {
        return max_uses;
    }

    public void setMax_uses(int max_uses) {
        this.max_uses = max_uses;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEbno() {
        return ebno;
    }

    public void setEbno(String ebno) {
        this.ebno = ebno;
    }

    public int getLocale_id() {
        return locale_id;
    }

    public void setLocale_id(int locale_id) {
        this.locale_id = locale_id;
    }

    /**
     * Prints strings wrapped in single quotes and ints bare; a null string shows as null because
     * string concatenation turns a null reference into that text.
     */
    @Override
    public String toString() {
        return "CommuterCard{" +
                "transaction_id=" + transaction_id +
                ", product_name='" + product_name + '\'' +
                ", name='" + name + '\'' +
                ", name_label='" + name_label + '\'' +
                ", valid_from='" + valid_from + '\'' +
                ", valid_to='" + valid_to + '\'' +
                ", amount='" + amount + '\'' +
                ", uses=" + uses +
                ", used=" + used +
                ", max_uses=" + max_uses +
                ", code='" + code + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", ebno='" + ebno + '\'' +
                ", locale_id=" + locale_id +
                '}';
    }

    /**
     * Must read the same types in the same order as writeToParcel writes them: one int, six
     * strings, three ints, six strings, one int. Reading out of step, for example readString where
     * an int was written, shifts every later field and corrupts the object.
     */
    protected CommuterCard(Parcel in) {
        transaction_id = in.readInt();
        product_name = in.readString();
        name = in.readString();
        name_label = in.readString();
        valid_from = in.readString();
        valid_to = in.readString();
        amount = in.readString();
        uses = in.readInt();
        used = in.readInt();
        max_uses = in.readInt();
        code = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        email = in.readString();
        mobile = in.readString();
        ebno = in.readString();
        locale_id = in.readInt();
    }

    /**
     * Returns 0 because no field holds a file descriptor, the only content this flag marks.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 17 values; flags is ignored because no field is itself Parcelable. writeString
     * accepts null and readString returns it, so null strings survive the round trip, while ints
     * come back exactly as written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(transaction_id);
        dest.writeString(product_name);
        dest.writeString(name);
        dest.writeString(name_label);
        dest.writeString(valid_from);
        dest.writeString(valid_to);
        dest.writeString(amount);
        dest.writeInt(uses);
        dest.writeInt(used);
        dest.writeInt(max_uses);
        dest.writeString(code);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(ebno);
        dest.writeInt(locale_id);
    }
}
