/*
 * Read-only Gson model of one ticket: every field comes from JSON and leaves only through getters.
 * status, cancelled and price are primitives, so a missing key reads as 0 or 0.0 rather than null.
 * The product, passenger and both seat lists stay null when their keys are absent.
 */
package se.zenrera.falcon.network.tardisModels.inventory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import se.zenrera.falcon.network.tardisModels.PassengerModel;
import se.zenrera.falcon.network.tardisModels.ProductModel;

/**
 * One passenger's ticket on a leg. status 3 is a cancelled ticket. seats and seatWagons are parallel
 * lists.
 */
public class Ticket {
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("booking_reference")
    @Expose
    private String bookingReference;
    /**
     * A ticket without a status key reads as 0 here, which is a value distinct from the cancelled
     * state 3.
     */
    @SerializedName("status")
    @Expose
    private int status;
    /**
     * An int kept next to status. Nothing in this class ties the two together, so each reader
     * checks whichever one it relies on.
     */
    @SerializedName("cancelled")
    @Expose
    private int cancelled;
    @SerializedName("price")
    @Expose
    private double price;
    @SerializedName("product")
    @Expose
    private ProductModel product;
    @SerializedName("passenger")
    @Expose
    private PassengerModel passenger;
    /**
     * This list is null rather than empty when the key is absent, so code that walks seats
     * together with seatWagons has to handle null in both.
     */
    @SerializedName("seats")
    @Expose
    private List<Integer> seats = null;
    @SerializedName("seat_wagons")
    @Expose
    private List<String> seatWagons = null;

    public String getCode() {
        return code;
    }

    public String getBookingReference() {
        return bookingReference;
    }

    public int getStatus() {
        return status;
    }

    public int getCancelled() {
        return cancelled;
    }

    public double getPrice() {
        return price;
    }

    public ProductModel getProduct() {
        return product;
    }

    public PassengerModel getPassenger() {
        return passenger;
    }

    public List<Integer> getSeats() {
        return seats;
    }

    public List<String> getSeatWagons() {
        return seatWagons;
    }
}
