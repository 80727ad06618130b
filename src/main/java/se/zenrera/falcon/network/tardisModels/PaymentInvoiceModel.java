/*
 * Gson model for an invoice payment, holding a channel, an upgrade flag, a reference and a token,
 * each with a getter and a setter.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentInvoiceModel {
    @SerializedName("channel")
    @Expose
    private String channel;
    /**
     * This is a boxed Boolean, so an absent "is_upgrade" key leaves null, and unboxing that into a
     * boolean throws.
     */
    @SerializedName("is_upgrade")
    @Expose
    private Boolean isUpgrade;
    @SerializedName("reference")
    @Expose
    private String reference;
    @SerializedName("token")
    @Expose
    private String token;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Returns the boxed value as is. Null means the key was absent or the value was never set.
     */
    public Boolean getIsUpgrade() {
        return isUpgrade;
    }

    public void setIsUpgrade(Boolean isUpgrade) {
        this.isUpgrade = isUpgrade;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
