/*
 * Request body holding an email and a password, set once by the constructor and written by Gson
 * under the keys email and password.
 */
package se.zenrera.falcon.network.tardisModels.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("password")
    @Expose
    private String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
