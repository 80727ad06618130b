/*
 * Category element: keeps the inherited sys info and maps the JSON fields object to
 * FAQCategoryFields, which is null when absent.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQCategory extends FAQElement {

    @SerializedName("fields")
    @Expose
    private FAQCategoryFields fields;

    public FAQCategoryFields getFields() {
        return fields;
    }

    public void setFields(FAQCategoryFields fields) {
        this.fields = fields;
    }
}
