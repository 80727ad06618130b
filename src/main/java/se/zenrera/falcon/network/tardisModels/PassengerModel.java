/*
 * Gson model of one traveller on a leg. It holds booking fields (passenger type, seat, wagon,
 * voucher and prices), the traveller's contact details, a relative's contact details and two addon
 * lists. The wagon, price and realPrice fields have only getters, so only parsed answers fill
 * them; every other field has a setter and can be filled in code. Each numeric field is boxed, so
 * a key missing from the JSON leaves null rather than 0.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One traveller on a leg. addons holds id-only ProductAddonModels in requests; meals holds the meals
 * chosen in the food pre-order before they are added to addons.
 */
public class PassengerModel {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("passenger_type_id")
    @Expose
    private Integer passengerTypeId;
    /**
     * seat_type_id and seat_id are separate keys with separate setters, and neither is derived
     * from the other here.
     */
    @SerializedName("seat_type_id")
    @Expose
    private Integer seatTypeId;
    @SerializedName("seat_id")
    @Expose
    private Integer seatId;
    /**
     * The wagon is text with no setter, so only a parsed answer fills it.
     */
    @SerializedName("wagon")
    @Expose
    private String wagon;
    /**
     * The model stores whatever string setVoucher receives and checks nothing.
     */
    @SerializedName("voucher")
    @Expose
    private String voucher;
    /**
     * price and real_price are two separate parsed values with no setters, and nothing here
     * relates one to the other.
     */
    @SerializedName("price")
    @Expose
    private Integer price;
    @SerializedName("real_price")
    @Expose
    private Integer realPrice;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * The relative's name and mobile are kept apart from the traveller's own firstname, lastname
     * and mobile.
     */
    @SerializedName("relative_firstname")
    @Expose
    private String relativeFirstname;
    @SerializedName("relative_lastname")
    @Expose
    private String relativeLastname;
    @SerializedName("relative_mobile")
    @Expose
    private String relativeMobile;
    /**
     * The default is an explicit null. If the key is missing or setAddons is never called, this
     * stays null rather than an empty list, so check it before iterating.
     */
    @SerializedName("addons")
    @Expose
    private List<ProductAddonModel> addons = null;
    /**
     * This list has the same null default as addons. The two lists are independent, so moving
     * meals into addons happens outside this class.
     */
    @SerializedName("meals")
    @Expose
    private List<ProductAddonModel> meals = null;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPassengerTypeId() {
        return passengerTypeId;
    }

    public void setPassengerTypeId(Integer passengerTypeId) {
        this.passengerTypeId = passengerTypeId;
    }

    public Integer getSeatTypeId() {
        return seatTypeId;
    }

    public void setSeatTypeId(Integer seatTypeId) {
        this.seatTypeId = seatTypeId;
    }

    public Integer getSeatId() {
        return seatId;
    }

    public void setSeatId(Integer seatId) {
        this.seatId = seatId;
    }

    public String getWagon() {
        return wagon;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getRealPrice() {
        return realPrice;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRelativeFirstname() {
        return relativeFirstname;
    }

    public void setRelativeFirstname(String relativeFirstname) {
        this.relativeFirstname = relativeFirstname;
    }

    public String getRelativeLastname() {
        return relativeLastname;
    }

    public void setRelativeLastname(String relativeLastname) {
        this.relativeLastname = relativeLastname;
    }

    public String getRelativeMobile() {
        return relativeMobile;
    }

    public void setRelativeMobile(String relativeMobile) {
        this.relativeMobile = relativeMobile;
    }

    public List<ProductAddonModel> getAddons() {
        return addons;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are seen here too.
     */
    public void setAddons(List<ProductAddonModel> addons) {
        this.addons = addons;
    }

    public List<ProductAddonModel> getMeals() {
        return meals;
    }

    public void setMeals(List<ProductAddonModel> meals) {
        this.meals = meals;
    }
}
