/*
 * Wraps a JSON object holding one Booking under booking; getBooking returns null when that key is
 * absent.
 */
package se.zenrera.falcon.network.tardisModels.inventory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookingData {
    @SerializedName("booking")
    @Expose
    private Booking booking;

    public Booking getBooking() {
        return booking;
    }
}
