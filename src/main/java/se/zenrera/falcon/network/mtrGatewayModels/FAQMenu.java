/*
 * Gson model for the FAQ page. Each field is read from the JSON key of the same name and exposed
 * through a plain getter and setter. It holds the page and section titles, the lists of top
 * categories and top questions, and the texts and error messages of a contact form.
 * getTopQuestionFields is the only derived value: it flattens topQuestions into their fields
 * objects. Keys missing from the response leave their field null, lists included.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FAQMenu {

    @SerializedName("pageTopTitle")
    @Expose
    private String pageTopTitle;
    @SerializedName("pageTitle")
    @Expose
    private String pageTitle;
    @SerializedName("topCategoriesTitle")
    @Expose
    private String topCategoriesTitle;
    /**
     * Each entry is a FAQCategory with its own sys info and fields object, kept in the order the
     * response lists them.
     */
    @SerializedName("topCategories")
    @Expose
    private List<FAQCategory> topCategories = null;
    @SerializedName("topQuestionsTitle")
    @Expose
    private String topQuestionsTitle;
    @SerializedName("topQuestionsDescription")
    @Expose
    private String topQuestionsDescription;
    /**
     * Source list for getTopQuestionFields; it stays null when the topQuestions key is missing.
     */
    @SerializedName("topQuestions")
    @Expose
    private List<FAQQuestionAndAnswer> topQuestions = null;
    @SerializedName("topQuestionsReadMore")
    @Expose
    private String topQuestionsReadMore;
    /**
     * The form strings are kept exactly as sent, with no validation or fallback here, so a text
     * missing from the response reaches callers as null.
     */
    @SerializedName("formTitle")
    @Expose
    private String formTitle;
    @SerializedName("formText")
    @Expose
    private String formText;
    @SerializedName("formCategoryDefault")
    @Expose
    private String formCategoryDefault;
    /**
     * Each JSON object in the array becomes one HashMap from string keys to string values,
     * whatever keys the response uses; for example, an array of two objects with one key each
     * gives two maps of size one.
     */
    @SerializedName("formCategories")
    @Expose
    private List<HashMap<String, String>> formCategories = null;
    @SerializedName("formTextarea")
    @Expose
    private String formTextarea;
    @SerializedName("formTextareaError")
    @Expose
    private String formTextareaError;
    @SerializedName("formName")
    @Expose
    private String formName;
    @SerializedName("formNamePlaceholder")
    @Expose
    private String formNamePlaceholder;
    @SerializedName("formMail")
    @Expose
    private String formMail;
    @SerializedName("formMailError")
    @Expose
    private String formMailError;
    @SerializedName("formButton")
    @Expose
    private String formButton;
    @SerializedName("formThankYou")
    @Expose
    private String formThankYou;
    @SerializedName("formError")
    @Expose
    private String formError;
    /**
     * section1Title and section1Text are separate keys; nothing in this class joins them.
     */
    @SerializedName("section1Title")
    @Expose
    private String section1Title;
    @SerializedName("section1Text")
    @Expose
    private String section1Text;
    @SerializedName("noQuestionsMsg")
    @Expose
    private String noQuestionsMsg;
    @SerializedName("formCategoryError")
    @Expose
    private String formCategoryError;
    /**
     * The question strings are independent fields, and the two customer service link texts are
     * separate keys rather than a list, so a third link key in the response has no field and is
     * dropped.
     */
    @SerializedName("questionBackLinkText")
    @Expose
    private String questionBackLinkText;
    @SerializedName("questionCustomerServiceTitle")
    @Expose
    private String questionCustomerServiceTitle;
    @SerializedName("questionCustomerServiceBody")
    @Expose
    private String questionCustomerServiceBody;
    @SerializedName("questionCustomerServiceLink1Text")
    @Expose
    private String questionCustomerServiceLink1Text;
    @SerializedName("questionCustomerServiceLink2Text")
    @Expose
    private String questionCustomerServiceLink2Text;
    /**
     * Like the other form texts, the booking number label and placeholder are null when their keys
     * are absent.
     */
    @SerializedName("formBookingNumber")
    @Expose
    private String formBookingNumber;
    @SerializedName("formBookingNumberPlaceholder")
    @Expose
    private String formBookingNumberPlaceholder;

    public String getPageTopTitle() {
        return pageTopTitle;
    }

    public void setPageTopTitle(String pageTopTitle) {
        this.pageTopTitle = pageTopTitle;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getTopCategoriesTitle() {
        return topCategoriesTitle;
    }

    public void setTopCategoriesTitle(String topCategoriesTitle) {
        this.topCategoriesTitle = topCategoriesTitle;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this menu.
     */
    public List<FAQCategory> getTopCategories() {
        return topCategories;
    }

    public void setTopCategories(List<FAQCategory> topCategories) {
        this.topCategories = topCategories;
    }

    public String getTopQuestionsTitle() {
        return topQuestionsTitle;
    }

    public void setTopQuestionsTitle(String topQuestionsTitle) {
        this.topQuestionsTitle = topQuestionsTitle;
    }

    public String getTopQuestionsDescription() {
        return topQuestionsDescription;
    }

    public void setTopQuestionsDescription(String topQuestionsDescription) {
        this.topQuestionsDescription = topQuestionsDescription;
    }

    /**
     * Returns the raw question wrappers; use getTopQuestionFields when only the fields objects are
     * needed.
     */
    public List<FAQQuestionAndAnswer> getTopQuestions() {
        return topQuestions;
    }

    public void setTopQuestions(List<FAQQuestionAndAnswer> topQuestions) {
        this.topQuestions = topQuestions;
    }

    public String getTopQuestionsReadMore() {
        return topQuestionsReadMore;
    }

    public void setTopQuestionsReadMore(String topQuestionsReadMore) {
        this.topQuestionsReadMore = topQuestionsReadMore;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public String getFormText() {
        return formText;
    }

    public void setFormText(String formText) {
        this.formText = formText;
    }

    public String getFormCategoryDefault() {
        return formCategoryDefault;
    }

    public void setFormCategoryDefault(String formCategoryDefault) {
        this.formCategoryDefault = formCategoryDefault;
    }

    /**
     * Returns the stored list of mutable maps directly, so changing an entry's map changes this
     * object too.
     */
    public List<HashMap<String, String>> getFormCategories() {
        return formCategories;
    }

    public void setFormCategories(List<HashMap<String, String>> formCategories) {
        this.formCategories = formCategories;
    }

    public String getFormTextarea() {
        return formTextarea;
    }

    public void setFormTextarea(String formTextarea) {
        this.formTextarea = formTextarea;
    }

    public String getFormTextareaError() {
        return formTextareaError;
    }

    public void setFormTextareaError(String formTextareaError) {
        this.formTextareaError = formTextareaError;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormNamePlaceholder() {
        return formNamePlaceholder;
    }

    public void setFormNamePlaceholder(String formNamePlaceholder) {
        this.formNamePlaceholder = formNamePlaceholder;
    }

    public String getFormMail() {
        return formMail;
    }

    public void setFormMail(String formMail) {
        this.formMail = formMail;
    }

    public String getFormMailError() {
        return formMailError;
    }

    public void setFormMailError(String formMailError) {
        this.formMailError = formMailError;
    }

    public String getFormButton() {
        return formButton;
    }

    public void setFormButton(String formButton) {
        this.formButton = formButton;
    }

    public String getFormThankYou() {
        return formThankYou;
    }

    public void setFormThankYou(String formThankYou) {
        this.formThankYou = formThankYou;
    }

    public String getFormError() {
        return formError;
    }

    public void setFormError(String formError) {
        this.formError = formError;
    }

    public String getSection1Title() {
        return section1Title;
    }

    public void setSection1Title(String section1Title) {
        this.section1Title = section1Title;
    }

    public String getSection1Text() {
        return section1Text;
    }

    public void setSection1Text(String section1Text) {
        this.section1Text = section1Text;
    }

    public String getNoQuestionsMsg() {
        return noQuestionsMsg;
    }

    public void setNoQuestionsMsg(String noQuestionsMsg) {
        this.noQuestionsMsg = noQuestionsMsg;
    }

    public String getFormCategoryError() {
        return formCategoryError;
    }

    public void setFormCategoryError(String formCategoryError) {
        this.formCategoryError = formCategoryError;
    }

    public String getQuestionBackLinkText() {
        return questionBackLinkText;
    }

    public void setQuestionBackLinkText(String questionBackLinkText) {
        this.questionBackLinkText = questionBackLinkText;
    }

    public String getQuestionCustomerServiceTitle() {
        return questionCustomerServiceTitle;
    }

    public void setQuestionCustomerServiceTitle(String questionCustomerServiceTitle) {
        this.questionCustomerServiceTitle = questionCustomerServiceTitle;
    }

    public String getQuestionCustomerServiceBody() {
        return questionCustomerServiceBody;
    }

    public void setQuestionCustomerServiceBody(String questionCustomerServiceBody) {
        this.questionCustomerServiceBody = questionCustomerServiceBody;
    }

    public String getQuestionCustomerServiceLink1Text() {
        return questionCustomerServiceLink1Text;
    }

    public void setQuestionCustomerServiceLink1Text(String questionCustomerServiceLink1Text) {
        this.questionCustomerServiceLink1Text = questionCustomerServiceLink1Text;
    }

    public String getQuestionCustomerServiceLink2Text() {
        return questionCustomerServiceLink2Text;
    }

    public void setQuestionCustomerServiceLink2Text(String questionCustomerServiceLink2Text) {
        this.questionCustomerServiceLink2Text = questionCustomerServiceLink2Text;
    }

    public String getFormBookingNumber() {
        return formBookingNumber;
    }

    public void setFormBookingNumber(String formBookingNumber) {
        this.formBookingNumber = formBookingNumber;
    }

    public String getFormBookingNumberPlaceholder() {
        return formBookingNumberPlaceholder;
    }

    public void setFormBookingNumberPlaceholder(String formBookingNumberPlaceholder) {
        this.formBookingNumberPlaceholder = formBookingNumberPlaceholder;
    }

    /**
     * Builds a new list with one entry per top question, in the same order, holding that
     * question's fields object. For example, three questions give a three-element list, and a
     * question whose fields key was missing adds null. The list is new, but its elements are the
     * same objects the questions hold. An empty topQuestions gives an empty result, while a null
     * one makes the for-each loop throw NullPointerException.
     */
    public List<FAQQuestionAndAnswerFields> getTopQuestionFields() {
        List<FAQQuestionAndAnswerFields> questionFields = new ArrayList<>();
        for (FAQQuestionAndAnswer q : topQuestions) {
            questionFields.add(q.getFields());
        }
        return questionFields;
    }
}
