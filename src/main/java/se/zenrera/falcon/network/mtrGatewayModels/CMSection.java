/*
 * Section element: keeps the inherited sys info and maps the JSON fields object to
 * CMSectionFields, which is null when absent.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CMSection extends CMElement {
    @SerializedName("fields")
    @Expose
    private CMSectionFields fields;

    public CMSectionFields getFields() {
        return fields;
    }

    public void setFields(CMSectionFields fields) {
        this.fields = fields;
    }
}
