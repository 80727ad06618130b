/*
 * Holds the loyalty member number read from the JSON key "loyalty_member_number"; being an int, it
 * reads 0 when the key is missing.
 */
package se.zenrera.falcon.network.tardisModels.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoyaltyMemberNumber {

    @SerializedName("loyalty_member_number")
    @Expose
    private int loyaltyNumber;

    public int getLoyaltyNumber() {
        return loyaltyNumber;
    }

    public void setLoyaltyNumber(int loyaltyNumber) {
        this.loyaltyNumber = loyaltyNumber;
    }
}
