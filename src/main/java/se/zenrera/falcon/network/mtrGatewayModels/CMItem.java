/*
 * Item element: keeps the inherited sys info and maps the JSON fields object to CMItemFields,
 * which is null when absent.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CMItem extends CMElement {
    @SerializedName("fields")
    @Expose
    private CMItemFields fields;


    public CMItemFields getFields() {
        return fields;
    }

    public void setFields(CMItemFields fields) {
        this.fields = fields;
    }
}
