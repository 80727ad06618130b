/*
 * Carries only the "email" key, which the constructor sets; with no getter, the object is
 * write-only.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForgotPasswordModel {
    @SerializedName("email")
    @Expose
    private String email;

    public ForgotPasswordModel(String email) {
        this.email = email;
    }
}
