/*
 * Gson model for a café menu response: page and menu titles, a top-image caption and a list of
 * MenuItemEntry, each of which holds MenuTitle sections. Gson fills the fields through the
 * @SerializedName keys, and the setters let code build one by hand. toString prints every field
 * for logging.
 */
package se.zenrera.falcon.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CafeMenyResponse {
    @SerializedName("pageTitle")
    private String pageTitle;
    @SerializedName("menuTitle")
    private String menuTitle;
    @SerializedName("topImageText")
    private String topImageText;
    @SerializedName("menuItem")
    private List<MenuItemEntry> menuItem = null;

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

    public String getTopImageText() {
        return topImageText;
    }

    public void setTopImageText(String topImageText) {
        this.topImageText = topImageText;
    }

    public List<MenuItemEntry> getMenuItem() {
        return menuItem;
    }


    public void setMenuItem(List<MenuItemEntry> menuItem) {
        this.menuItem = menuItem;
    }


    @Override
    public String toString() {
        return "CafeMenyResponse{" +
                "pageTitle='" + pageTitle + '\'' +
                ", menuTitle='" + menuTitle + '\'' +
                ", topImageText='" + topImageText + '\'' +
                ", menuItem=" + menuItem +
                '}';
    }
}
