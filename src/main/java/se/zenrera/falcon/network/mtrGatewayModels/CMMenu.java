/*
 * Gson model for a menu page: two titles, a top image with its text, and the list of menu entries,
 * each read from the JSON key of the same name. Any field missing from the JSON stays null,
 * menuItem included, which Gson fills with a new list only when its key is present.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CMMenu {
    @SerializedName("pageTitle")
    @Expose
    private String pageTitle;
    @SerializedName("menuTitle")
    @Expose
    private String menuTitle;
    @SerializedName("topImage")
    @Expose
    private CMImage topImage;
    @SerializedName("topImageText")
    @Expose
    private String topImageText;
    @SerializedName("menuItem")
    @Expose
    private List<CMMenuItem> menuItem = null;

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public CMImage getTopImage() {
        return topImage;
    }

    public void setTopImage(CMImage topImage) {
        this.topImage = topImage;
    }

    public String getTopImageText() {
        return topImageText;
    }

    public void setTopImageText(String topImageText) {
        this.topImageText = topImageText;
    }

    public List<CMMenuItem> getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(List<CMMenuItem> menuItem) {
        this.menuItem = menuItem;
    }
}
