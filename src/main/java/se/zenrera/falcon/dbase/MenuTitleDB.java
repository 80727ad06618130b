/*
 * Row object for the MENU_TITLE_DB table. It holds a nullable id, a title used as a pager tab
 * label and a description shown above that title's item list.
 */
package se.zenrera.falcon.dbase;

/**
 * Entity mapped to table "MENU_TITLE_DB".
 */
public class MenuTitleDB {

    /**
     * Null before insert. MenuItemDB rows refer to this value through menuTitleId.
     */
    private Long id;
    private String title;
    private String description;

    public MenuTitleDB() {
    }

    /**
     * Arguments follow the table's column order, which MenuTitleDBDao.readEntity relies on.
     */
    public MenuTitleDB(Long id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
