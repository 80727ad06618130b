/*
 * Gson model for the fields object of one FAQ entry: title, question, answer, a category id
 * string, and four PDF attachment slots, each with its own link-text string. Each field is read
 * from the JSON key of the same name and stays null when that key is absent.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQQuestionAndAnswerFields {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("answer")
    @Expose
    private String answer;
    /**
     * Kept as the string sent; this class does not resolve it to a FAQCategory.
     */
    @SerializedName("categoryId")
    @Expose
    private String categoryId;
    /**
     * Four fixed slots rather than a list, so attachment keys beyond these four have no field and
     * Gson skips them. Each slot is a FAQAttachedPdf with its own sys info and fields.
     */
    @SerializedName("attachedPdf")
    @Expose
    private FAQAttachedPdf attachedPdf;
    @SerializedName("attachedPdf2")
    @Expose
    private FAQAttachedPdf attachedPdf2;
    @SerializedName("attachedPdf3")
    @Expose
    private FAQAttachedPdf attachedPdf3;
    @SerializedName("attachedPdf4")
    @Expose
    private FAQAttachedPdf attachedPdf4;
    /**
     * Link texts live in fields separate from their PDFs, and nothing here ties one to the other,
     * so a text can be set while its PDF is null.
     */
    @SerializedName("attachedPdf2LinkText")
    @Expose
    private String attachedPdf2LinkText;
    @SerializedName("attachedPdf3LinkText")
    @Expose
    private String attachedPdf3LinkText;
    @SerializedName("attachedPdf4LinkText")
    @Expose
    private String attachedPdf4LinkText;
    /**
     * The first attachment's link text uses the key without a number and is declared after the
     * others; declaration order has no effect on Gson's name-based mapping.
     */
    @SerializedName("attachedPdfLinkText")
    @Expose
    private String attachedPdfLinkText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public FAQAttachedPdf getAttachedPdf() {
        return attachedPdf;
    }

    public void setAttachedPdf(FAQAttachedPdf attachedPdf) {
        this.attachedPdf = attachedPdf;
    }

    public FAQAttachedPdf getAttachedPdf2() {
        return attachedPdf2;
    }

    public void setAttachedPdf2(FAQAttachedPdf attachedPdf2) {
        this.attachedPdf2 = attachedPdf2;
    }

    public FAQAttachedPdf getAttachedPdf3() {
        return attachedPdf3;
    }

    public void setAttachedPdf3(FAQAttachedPdf attachedPdf3) {
        this.attachedPdf3 = attachedPdf3;
    }

    public FAQAttachedPdf getAttachedPdf4() {
        return attachedPdf4;
    }

    public void setAttachedPdf4(FAQAttachedPdf attachedPdf4) {
        this.attachedPdf4 = attachedPdf4;
    }

    public String getAttachedPdfLinkText() {
        return attachedPdfLinkText;
    }

    /**
     * The link-text setters store the value as given, null included.
     */
    public void setAttachedPdfLinkText(String text) {
        this.attachedPdfLinkText = text;
    }

    public String getAttachedPdf2LinkText() {
        return attachedPdf2LinkText;
    }

    public void setAttachedPdf2LinkText(String text) {
        this.attachedPdf2LinkText = text;
    }

    public String getAttachedPdf3LinkText() {
        return attachedPdf3LinkText;
    }

    public void setAttachedPdf3LinkText(String text) {
        this.attachedPdf3LinkText = text;
    }

    public String getAttachedPdf4LinkText() {
        return attachedPdf4LinkText;
    }

    public void setAttachedPdf4LinkText(String text) {
        this.attachedPdf4LinkText = text;
    }
}
