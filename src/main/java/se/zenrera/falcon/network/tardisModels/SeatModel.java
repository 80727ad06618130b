/*
 * Holds one seat entry of a JSON payload that Gson fills field by field, with each field bound to
 * its JSON key by @SerializedName. Every field is a boxed type or Object, so a key missing from
 * the JSON leaves that field null rather than zero or false, and callers must null-check before
 * unboxing. Getters return the stored reference and setters replace it, with no checks or derived
 * values. @Expose changes nothing unless the Gson instance was built to skip fields without it,
 * and every field here carries it.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SeatModel {
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * ticket_id and tt_id are typed Object, so Gson picks the Java type from the JSON value
     * itself: a number becomes a Double, text a String, an object a map, and JSON null stays null.
     * Code that reads them must check the runtime type before casting.
     */
    @SerializedName("ticket_id")
    @Expose
    private Object ticketId;
    @SerializedName("tt_id")
    @Expose
    private Object ttId;
    @SerializedName("seat_id")
    @Expose
    private Integer seatId;

    /**
     * free is a Boolean while blocked below is an Integer, so the two states arrive in different
     * shapes. A JSON true or false sent for blocked, or a fractional number such as 1.5 for any
     * Integer field, makes Gson throw a JsonSyntaxException for the whole payload.
     */
    @SerializedName("free")
    @Expose
    private Boolean free;
    @SerializedName("external_id")
    @Expose
    private String externalId;
    @SerializedName("seat_type_id")
    @Expose
    private Integer seatTypeId;
    @SerializedName("mult_set_id")
    @Expose
    private Integer multSetId;
    @SerializedName("booking_status")
    @Expose
    private Object bookingStatus;
    @SerializedName("blocked")
    @Expose
    private Integer blocked;
    /**
     * selected may be null when the key is missing, and setSelected(null) is accepted, so test it
     * with Boolean.TRUE.equals(getSelected()) to avoid a NullPointerException on unboxing.
     */
    @SerializedName("selected")
    @Expose
    private Boolean selected;
    @SerializedName("wagon")
    @Expose
    private String wagon;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("seat_original_id")
    @Expose
    private Integer seatOriginalId;
    @SerializedName("x")
    @Expose
    private Integer x;
    @SerializedName("y")
    @Expose
    private Integer y;

    @SerializedName("vehicle_segment_id")
    @Expose
    private Integer vehicleSegmentId;

    @SerializedName("vehicle_segment_mult_id")
    @Expose
    private Integer vehicleSegmentMultId;

    @SerializedName("main_vehicle_segment_id")
    @Expose
    private Integer mainVehicleSegmentId;

    /**
     * product_id is Object like ticket_id, so a numeric id arrives as a Double. For example, 12
     * becomes 12.0, and comparing it with an Integer id needs a conversion first.
     */
    @SerializedName("product_id")
    @Expose
    private Object productId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Object getTicketId() {
        return ticketId;
    }

    public void setTicketId(Object ticketId) {
        this.ticketId = ticketId;
    }

    public Object getTtId() {
        return ttId;
    }

    public void setTtId(Object ttId) {
        this.ttId = ttId;
    }

    public Integer getSeatId() {
        return seatId;
    }

    public void setSeatId(Integer seatId) {
        this.seatId = seatId;
    }

    public Boolean getFree() {
        return free;
    }

    public void setFree(Boolean free) {
        this.free = free;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public Integer getSeatTypeId() {
        return seatTypeId;
    }

    public void setSeatTypeId(Integer seatTypeId) {
        this.seatTypeId = seatTypeId;
    }

    public Integer getMultSetId() {
        return multSetId;
    }

    public void setMultSetId(Integer multSetId) {
        this.multSetId = multSetId;
    }

    public Object getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(Object bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public Integer getBlocked() {
        return blocked;
    }

    public void setBlocked(Integer blocked) {
        this.blocked = blocked;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getWagon() {
        return wagon;
    }

    public void setWagon(String wagon) {
        this.wagon = wagon;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getSeatOriginalId() {
        return seatOriginalId;
    }

    public void setSeatOriginalId(Integer seatOriginalId) {
        this.seatOriginalId = seatOriginalId;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public Integer getVehicleSegmentId() {
        return vehicleSegmentId;
    }

    public void setVehicleSegmentId(Integer vehicleSegmentId) {
        this.vehicleSegmentId = vehicleSegmentId;
    }

    public Integer getVehicleSegmentMultId() {
        return vehicleSegmentMultId;
    }

    public void setVehicleSegmentMultId(Integer vehicleSegmentMultId) {
        this.vehicleSegmentMultId = vehicleSegmentMultId;
    }

    public Integer getMainVehicleSegmentId() {
        return mainVehicleSegmentId;
    }

    public void setMainVehicleSegmentId(Integer mainVehicleSegmentId) {
        this.mainVehicleSegmentId = mainVehicleSegmentId;
    }

    public Object getProductId() {
        return productId;
    }

    public void setProductId(Object productId) {
        this.productId = productId;
    }
}
