package se.zenrera.falcon.network.tardisModels.trafficInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of traficinfo/{locale}, not wrapped in BaseModel. trafficInfo is null when there is no notice.
 */
public class TrafficInfoResponse {
    @SerializedName("traffic_info")
    @Expose
    private TrafficInfoModel trafficInfo;

    public TrafficInfoModel getTrafficInfo() {
        return trafficInfo;
    }
}
