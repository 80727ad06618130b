/*
 * Gson model of a one-way transaction: an "amount", a "net" figure and the outbound TripModel. All
 * three are object types, so any of them can be null when it is absent from the JSON.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OneWayTransactionModel {

    /**
     * amount and net are Integers, so a JSON decimal such as 12.5 makes Gson fail to parse instead
     * of rounding.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("net")
    @Expose
    private Integer net;
    @SerializedName("outbound")
    @Expose
    private TripModel outbound;

    /**
     * 
     * @return
     *     The amount
     */
    public Integer getAmount() {
        return amount;
    }

    /**
     * 
     * @param amount
     *     The amount
     */
    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    /**
     * 
     * @return
     *     The net
     */
    public Integer getNet() {
        return net;
    }

    /**
     * 
     * @param net
     *     The net
     */
    public void setNet(Integer net) {
        this.net = net;
    }

    /**
     * 
     * @return
     *     The outbound
     */
    public TripModel getOutbound() {
        return outbound;
    }

    /**
     * 
     * @param outbound
     *     The outbound
     */
    public void setOutbound(TripModel outbound) {
        this.outbound = outbound;
    }

}
