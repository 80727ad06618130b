/*
 * Wraps the LoyaltyActivateModel found under the JSON key "loyalty"; the field stays null when
 * that key is absent or null.
 */
package se.zenrera.falcon.network.tardisModels.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoyaltyActivateData {

        @SerializedName("loyalty")
        @Expose
        private LoyaltyActivateModel loyalty;

        public LoyaltyActivateModel getLoyalty() {
            return loyalty;
        }

        public void setLoyalty(LoyaltyActivateModel loyalty) {
            this.loyalty = loyalty;
        }
}
