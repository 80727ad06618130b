/*
 * Represents one titled menu section and its items, and persists a section from raw org.json
 * input. The Gson-facing fields use the same menuItemTitle and menuItemText keys that fromJson
 * reads. fromJson builds no MenuTitle object: it inserts a MenuTitleDB row, then one MenuItemDB
 * row per item, each pointing back at that title's generated id.
 */
package se.zenrera.falcon.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.zenrera.falcon.dbase.DaoSession;
import se.zenrera.falcon.dbase.MenuItemDB;
import se.zenrera.falcon.dbase.MenuItemDBDao;
import se.zenrera.falcon.dbase.MenuTitleDB;
import se.zenrera.falcon.dbase.MenuTitleDBDao;

public class MenuTitle {

    @SerializedName("menuItemTitle")
    String title;
    @SerializedName("menuItemText")
    String description;

    List<MenuItem>  items;

    public MenuTitle (String menuTitle, String menuDescription, List<MenuItem> itemList ){
        this.title = menuTitle;
        this.description = menuDescription;
        this.items = itemList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
    }

    /**
     * Inserts the title first because its returned row id is needed as the foreign key of every
     * item row. Rows are inserted one at a time, so a JSONException partway through leaves the
     * title and the items before it stored.
     */
    public static void fromJson(JSONObject menuTitle, JSONArray menuItem, DaoSession daoSession) throws JSONException {

        MenuTitleDBDao menuTitleDBDao = daoSession.getMenuTitleDBDao();
        MenuItemDBDao menuItemDBDao = daoSession.getMenuItemDBDao();

        MenuTitleDB menuTitleDB = new MenuTitleDB();
        menuTitleDB.setTitle(menuTitle.getString("menuItemTitle"));
        menuTitleDB.setDescription(menuTitle.getString("menuItemText"));
        long menuTitleId = menuTitleDBDao.insert(menuTitleDB);
        for (int i = 0; i < menuItem.length(); i++) {
            JSONObject menuItemTitleField = menuItem.getJSONObject(i);
            JSONObject fields = menuItemTitleField.getJSONObject("fields");
            JSONArray menuItemFields;
            // Each entry's items sit under column1 or, when that key is absent, under row1. An
            // entry with both uses only column1, and one with neither makes getJSONArray throw
            // JSONException.
            if (fields.has("column1")) {
                menuItemFields = fields.getJSONArray("column1");
            }else {
                menuItemFields = fields.getJSONArray("row1");
            }
            for (int j = 0; j < menuItemFields.length(); j++) {
                JSONObject menuFields = menuItemFields.getJSONObject(j);
                // text and price are optional and default to empty strings, while title is read
                // with getString and must exist.
                String availability = "";
                String price = "";
                JSONObject menuFieldsOfObject = menuFields.getJSONObject("fields");
                if (menuFieldsOfObject.has("text")) {
                    availability = menuFieldsOfObject.getString("text");
                }
                if (menuFieldsOfObject.has("price")) {
                    price = menuFieldsOfObject.getString("price");
                }
                MenuItemDB menuItemDB = new MenuItemDB();
                menuItemDB.setItemAndPrice(menuFieldsOfObject.getString("title"));
                menuItemDB.setAvailability(availability);
                menuItemDB.setPrice(price);
                menuItemDB.setMenuTitleId(menuTitleId);
               menuItemDBDao.insert(menuItemDB);
            }
        }


    }

    @Override
    public String toString() {
        return "MenuTitle{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
