package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Rules map a passenger type rule such as "MAX_ADULT" to a number held as text.
 */
public class VoucherModel {
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("rules")
    @Expose
    private Map<String, String> rules;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Map<String, String> getRules() {
        return rules;
    }
}
