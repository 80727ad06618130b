/*
 * Gson model of one points entry, read only through getters. points is a boxed Integer, so it
 * stays null when the key is absent, and unboxing it then would throw.
 */
package se.zenrera.falcon.network.tardisModels.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One loyalty points transaction. created is "yyyy-MM-dd'T'HH:mm:ss.SSS".
 */
public class Transactions {
    @SerializedName("created")
    @Expose
    private String created;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("points")
    @Expose
    private Integer points;

    public String getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public Integer getPoints() {
        return points;
    }
}
