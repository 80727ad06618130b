/*
 * Image element: keeps the inherited sys info and maps the JSON fields object to CMImageFields,
 * which is null when absent.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CMImage extends CMElement {
    @SerializedName("fields")
    @Expose
    private CMImageFields fields;

    public CMImageFields getFields() {
        return fields;
    }

    public void setFields(CMImageFields fields) {
        this.fields = fields;
    }
}
