/*
 * Row object for the MENU_ITEM_DB table: one dish on a menu, tied to its menu title through
 * menuTitleId. The no-argument constructor leaves every field null, and the full constructor takes
 * the fields in column order.
 */
package se.zenrera.falcon.dbase;

/**
 * Entity mapped to table "MENU_ITEM_DB".
 */
public class MenuItemDB {

    /**
     * Null before insert. MenuItemDBDao sets it from the row id afterwards.
     */
    private Long id;
    /**
     * Shown as the row's name text in MenuItemFragment, next to price.
     */
    private String itemAndPrice;
    private String availability;
    /**
     * Kept as text, so no numeric parsing or rounding happens in this class.
     */
    private String price;
    /**
     * Holds the id of a MenuTitleDB row. MenuItemFragment selects a title's items by comparing
     * this value with the title's id.
     */
    private Long menuTitleId;

    public MenuItemDB() {
    }

    /**
     * Parameter order matches column order. MenuItemDBDao.readEntity relies on it.
     */
    public MenuItemDB(Long id, String itemAndPrice, String availability, String price, Long menuTitleId) {
        this.id = id;
        this.itemAndPrice = itemAndPrice;
        this.availability = availability;
        this.price = price;
        this.menuTitleId = menuTitleId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemAndPrice() {
        return itemAndPrice;
    }

    public void setItemAndPrice(String itemAndPrice) {
        this.itemAndPrice = itemAndPrice;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Long getMenuTitleId() {
        return menuTitleId;
    }

    public void setMenuTitleId(Long menuTitleId) {
        this.menuTitleId = menuTitleId;
    }
}
