/*
 * PDF attachment element: keeps the inherited sys info and maps the JSON fields object to
 * FAQAttachedPdfFields, which is null when absent.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQAttachedPdf extends FAQElement {

    @SerializedName("fields")
    @Expose
    private FAQAttachedPdfFields fields;

    public FAQAttachedPdfFields getFields() {
        return fields;
    }

    public void setFields(FAQAttachedPdfFields fields) {
        this.fields = fields;
    }

}
