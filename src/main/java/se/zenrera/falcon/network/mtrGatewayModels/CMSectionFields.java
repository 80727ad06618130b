package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One menu row. price is display text. The flag is primitive, so an absent key reads as false.
 */
public class CMSectionFields {
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("isMadeByPontus")
    @Expose
    private boolean isMadeByPontus;

    public String getText() {
        return text;
    }

    public String getPrice() {
        return price;
    }

    public boolean isMadeByPontus() {
        return isMadeByPontus;
    }
}
