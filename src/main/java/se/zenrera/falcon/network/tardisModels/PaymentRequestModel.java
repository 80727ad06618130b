/*
 * Write-only request model: setters fill "token" and "loyalty_numbers", and there are no getters.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentRequestModel {
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * Starts as null, not an empty list, until setLoyaltyNumbers is called.
     */
    @SerializedName("loyalty_numbers")
    @Expose
    private List<String> loyaltyNumbers = null;

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoyaltyNumbers(List<String> loyaltyNumbers) {
        this.loyaltyNumbers = loyaltyNumbers;
    }
}
