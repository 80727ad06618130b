/*
 * Gson model of a notice's title and description, both null if absent. It is Serializable, so it
 * can be passed whole in a Bundle.
 */
package se.zenrera.falcon.network.tardisModels.trafficInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrafficInfoModel implements Serializable {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
