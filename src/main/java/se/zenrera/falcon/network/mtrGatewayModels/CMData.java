/*
 * Gson model for a response with two pages: the FAQ key maps to faq and CAFE_MENY to menu, and
 * either stays null when its key is absent.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CMData {

    @SerializedName("FAQ")
    @Expose
    private FAQMenu faq;
    @SerializedName("CAFE_MENY")
    @Expose
    private CMMenu menu;

    public CMMenu getMenu() {
        return menu;
    }

    public void setMenu(CMMenu menu) {
        this.menu = menu;
    }

    public FAQMenu getFaq() {
        return faq;
    }

    public void setFaq(FAQMenu faq) {
        this.faq = faq;
    }
}
