/*
 * Read-only Gson model: id, user_id and memberNumber are filled from JSON and exposed only through
 * getters, so nothing in the app sets them.
 */
package se.zenrera.falcon.network.tardisModels.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Loyalty membership created by loyalty/activate. memberNumber keeps the key spelling of LoyaltyModel.
 */
public class LoyaltyActivateModel {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("user_id")
    @Expose
    private String userId;
    /**
     * Gson leaves this null when the key is absent or spelled differently, since nothing checks
     * required keys.
     */
    @SerializedName("memberNumber")
    @Expose
    private String memberNumber;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getMemberNumber() {
        return memberNumber;
    }
}
