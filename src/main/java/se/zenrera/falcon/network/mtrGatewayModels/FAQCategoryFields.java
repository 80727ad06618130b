/*
 * Gson model of one FAQ category, holding its title and the entries under "questionAndAnswer".
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FAQCategoryFields {
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * This stays null when the key is absent, so check it before iterating.
     */
    @SerializedName("questionAndAnswer")
    @Expose
    private List<FAQQuestionAndAnswer> questionAndAnswer = null;

    public String getTitle() {
        return title;
    }

    public List<FAQQuestionAndAnswer> getQuestionAndAnswer() {
        return questionAndAnswer;
    }
}
