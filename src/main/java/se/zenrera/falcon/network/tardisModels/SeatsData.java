/*
 * Groups the seats of a payload into two SeatModel lists keyed "outbound" and "inbound". Either
 * list stays null when its key is absent, and the getters hand back the stored list itself, so
 * changes made through it are seen by every holder.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SeatsData {

    @SerializedName("outbound")
    @Expose
    private List<SeatModel> outbound = null;
    @SerializedName("inbound")
    @Expose
    private List<SeatModel> inbound = null;

    public List<SeatModel> getOutbound() {
        return outbound;
    }

    public void setOutbound(List<SeatModel> outbound) {
        this.outbound = outbound;
    }

    public List<SeatModel> getInbound() {
        return inbound;
    }

    public void setInbound(List<SeatModel> inbound) {
        this.inbound = inbound;
    }

}
