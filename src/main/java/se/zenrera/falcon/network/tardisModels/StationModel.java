/*
 * Read-only Gson model of a station: its id, its name and its "station_order" number. There are no
 * setters, so the values come only from parsed JSON.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StationModel {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("station_order")
    @Expose
    private Integer stationOrder;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getStationOrder() {
        return stationOrder;
    }
}
