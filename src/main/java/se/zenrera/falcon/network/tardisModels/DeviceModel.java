/*
 * Gson model pairing a "uuid" string with a "device" string. Both fields have setters, so the
 * object can be built in code as well as read from JSON.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceModel {
    @SerializedName("uuid")
    @Expose
    private String uuid;
    @SerializedName("device")
    @Expose
    private String device;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
