/*
 * One FAQ entry: keeps the inherited sys info and maps the JSON fields object to
 * FAQQuestionAndAnswerFields, which is null when absent.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQQuestionAndAnswer extends FAQElement {

    @SerializedName("fields")
    @Expose
    private FAQQuestionAndAnswerFields fields;

    public FAQQuestionAndAnswerFields getFields() {
        return fields;
    }

    public void setFields(FAQQuestionAndAnswerFields fields) {
        this.fields = fields;
    }
}
