/*
 * Gson model of one leg, holding its schedule, stations, product, money amounts and its products,
 * passengers and addons. The date, station ids, schedule id, product id, amount, net, vat and
 * passengers have setters and can be filled in code. Every other field has only a getter and comes
 * from parsed answers.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One leg of a journey, both as sent in a transaction and as found by a search. date is
 * "yyyy-MM-dd", departureTime and arrivalTime are "HH:mm:ss".
 */
public class TripModel {
    /**
     * There is only one date, which the departure and arrival times share, so an arrival after
     * midnight carries no date of its own.
     */
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("departure_time")
    @Expose
    private String departureTime;
    @SerializedName("arrival_time")
    @Expose
    private String arrivalTime;
    @SerializedName("origin_id")
    @Expose
    private Integer originId;
    @SerializedName("destination_id")
    @Expose
    private Integer destinationId;
    /**
     * Station names have no setters, so only parsed answers fill them; the station ids do have
     * setters.
     */
    @SerializedName("origin_name")
    @Expose
    private String originName;
    @SerializedName("destination_name")
    @Expose
    private String destinationName;
    @SerializedName("schedule_id")
    @Expose
    private Integer scheduleId;
    @SerializedName("product_id")
    @Expose
    private Integer productId;
    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("mult_cnt")
    @Expose
    private Integer multCnt;
    @SerializedName("obs")
    @Expose
    private String obs;
    /**
     * amount and net are whole numbers while vat is a Double, and the model stores all three as
     * given without computing any of them from the others.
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
    /**
     * The default is an explicit null, so a missing "products" key leaves null rather than an
     * empty list; passengers and addons start the same way.
     */
    @SerializedName("products")
    @Expose
    private List<ProductModel> products = null;
    @SerializedName("passengers")
    @Expose
    private List<PassengerModel> passengers = null;
    /**
     * These are leg-level addons with only a getter, kept separate from each PassengerModel's own
     * addons and meals lists.
     */
    @SerializedName("addons")
    @Expose
    private List<ProductAddonModel> addons = null;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public Integer getOriginId() {
        return originId;
    }

    public void setOriginId(Integer originId) {
        this.originId = originId;
    }

    public Integer getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(Integer destinationId) {
        this.destinationId = destinationId;
    }

    public String getOriginName() {
        return originName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public Integer getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Integer scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getMultCnt() {
        return multCnt;
    }

    public String getObs() {
        return obs;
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

    public List<ProductModel> getProducts() {
        return products;
    }

    public List<PassengerModel> getPassengers() {
        return passengers;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up in this leg.
     */
    public void setPassengers(List<PassengerModel> passengers) {
        this.passengers = passengers;
    }

    public List<ProductAddonModel> getAddons() {
        return addons;
    }
}
