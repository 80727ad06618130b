/*
 * Gson model for one menu entry, whose JSON key fields holds its MenuTitle sections.
 */
package se.zenrera.falcon.models;

import java.util.List;

public class MenuItemEntry {

    List<MenuTitle> fields;

    public List<MenuTitle> getFields() {
        return fields;
    }

    public void setFields(List<MenuTitle> fields) {
        this.fields = fields;
    }

}
