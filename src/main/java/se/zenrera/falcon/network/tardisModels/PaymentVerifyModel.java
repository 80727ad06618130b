/*
 * Gson model pairing a "token" with an "external_id". Both are strings with getters and setters,
 * so the object can be built in code or read from JSON.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentVerifyModel {
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("external_id")
    @Expose
    private String externalId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
