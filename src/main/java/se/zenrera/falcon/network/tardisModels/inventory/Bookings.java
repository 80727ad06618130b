/*
 * Wraps a JSON object holding a list of Booking under bookings; the list stays null when the key
 * is missing.
 */
package se.zenrera.falcon.network.tardisModels.inventory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Bookings {
    @SerializedName("bookings")
    @Expose
    private List<Booking> bookings = null;

    public List<Booking> getBookings() {
        return bookings;
    }
}
