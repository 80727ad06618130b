/*
 * Holds the price data for one passenger type as Gson maps it from JSON: two VAT values as Double
 * and two prices as Integer, each pair split into a plain and a "real" variant. Nothing here
 * derives one from the other or checks that they agree, so whichever pair a caller reads is
 * exactly what the payload sent.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UnitPriceModel {
    @SerializedName("passenger_type_id")
    @Expose
    private Integer passengerTypeId;
    @SerializedName("vat")
    @Expose
    private Double vat;
    @SerializedName("real_vat")
    @Expose
    private Double realVat;
    @SerializedName("price")
    @Expose
    private Integer price;
    @SerializedName("real_price")
    @Expose
    private Integer realPrice;

    public Integer getPassengerTypeId() {
        return passengerTypeId;
    }

    public void setPassengerTypeId(Integer passengerTypeId) {
        this.passengerTypeId = passengerTypeId;
    }

    public Double getVat() {
        return vat;
    }

    public void setVat(Double vat) {
        this.vat = vat;
    }

    public Double getRealVat() {
        return realVat;
    }

    public void setRealVat(Double realVat) {
        this.realVat = realVat;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(Integer realPrice) {
        this.realPrice = realPrice;
    }
}
