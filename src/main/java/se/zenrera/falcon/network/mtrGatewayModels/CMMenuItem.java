/*
 * Menu entry element: keeps the inherited sys info and maps the JSON fields object to
 * CMMenuItemFields, which is null when absent.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CMMenuItem extends CMElement {
    @SerializedName("fields")
    @Expose
    private CMMenuItemFields fields;

    public CMMenuItemFields getFields() {
        return fields;
    }

    public void setFields(CMMenuItemFields fields) {
        this.fields = fields;
    }
}
