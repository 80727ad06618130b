/*
 * Read-only Gson model of one leg. It holds the train, the date and times, the origin and
 * destination by both id and name, the product, and the tickets on the leg. The int fields default
 * to 0 when their keys are absent. Strings, product and tickets stay null instead, so a leg
 * without a return has only its trainId to go by.
 */
package se.zenrera.falcon.network.tardisModels.inventory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import se.zenrera.falcon.network.tardisModels.ProductModel;

/**
 * One leg of a stored booking. A booking without a return leg has an inbound with trainId 0 and no
 * date. date is "yyyy-MM-dd", the times "HH:mm:ss".
 */
public class Trip {
    /**
     * This is a primitive, so an absent train_id also reads as 0, the same as the no-return-leg
     * marker.
     */
    @SerializedName("train_id")
    @Expose
    private int trainId;
    /**
     * Stays null on a leg that has no date key, so code that parses the date has to check for that
     * first.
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
    private int originId;
    @SerializedName("destination_id")
    @Expose
    private int destinationId;
    @SerializedName("origin_name")
    @Expose
    private String originName;
    @SerializedName("destination_name")
    @Expose
    private String destinationName;
    @SerializedName("product")
    @Expose
    private ProductModel product;
    /**
     * The tickets of passengers on this leg; the list is null, not empty, when the key is missing.
     */
    @SerializedName("tickets")
    @Expose
    private List<Ticket> tickets = null;

    public int getTrainId() {
        return trainId;
    }

    public String getDate() {
        return date;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public int getOriginId() {
        return originId;
    }

    public int getDestinationId() {
        return destinationId;
    }

    public String getOriginName() {
        return originName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public ProductModel getProduct() {
        return product;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }
}
