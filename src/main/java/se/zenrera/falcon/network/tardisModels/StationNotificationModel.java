/*
 * Read-only Gson model of a station notice. It holds the origin and destination ids the notice
 * concerns, the date range it covers and the message in two languages. Nothing here picks a
 * language; the caller chooses between the two message getters.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Notice for trips from or to a station. dateFrom and dateTo are "yyyy-MM-dd" strings, compared as text
 * by the search screen.
 */
public class StationNotificationModel {
    /**
     * Boxed, so a notice without "origin_id" or "destination_id" leaves null here.
     */
    @SerializedName("origin_id")
    @Expose
    private Integer originId;
    @SerializedName("destination_id")
    @Expose
    private Integer destinationId;
    /**
     * Comparing these as text orders them like dates, because year, month and day are zero-padded
     * and run from most to least significant.
     */
    @SerializedName("date_from")
    @Expose
    private String dateFrom;
    @SerializedName("date_to")
    @Expose
    private String dateTo;
    @SerializedName("swedish_message")
    @Expose
    private String swedishMessage;
    @SerializedName("english_message")
    @Expose
    private String englishMessage;

    public Integer getOriginId() {
        return originId;
    }

    public Integer getDestinationId() {
        return destinationId;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public String getSwedishMessage() {
        return swedishMessage;
    }

    public String getEnglishMessage() {
        return englishMessage;
    }
}
