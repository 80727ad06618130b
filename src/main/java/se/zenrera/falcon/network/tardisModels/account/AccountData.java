/*
 * Carries the account object and the loyalty object of one JSON payload, each mapped by Gson from
 * the key given in its @SerializedName.
 */
package se.zenrera.falcon.network.tardisModels.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import se.zenrera.falcon.models.LoyaltyModel;

public class AccountData {

    @SerializedName("account")
    @Expose
    private AccountModel account;
    @SerializedName("loyalty")
    @Expose
    @JsonAdapter(LoyaltyModel.LoyaltyDeserializer.class)
    private LoyaltyModel loyalty;

    public AccountModel getAccount() {
        return account;
    }

    public void setAccount(AccountModel account) {
        this.account = account;
    }

    public LoyaltyModel getLoyalty() {
        return loyalty;
    }

    public void setLoyalty(LoyaltyModel loyalty) {
        this.loyalty = loyalty;
    }
}
