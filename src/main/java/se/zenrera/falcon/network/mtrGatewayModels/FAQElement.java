/*
 * Base for FAQ elements: holds the JSON sys object as info; subclasses add their own fields object
 * beside it.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQElement {

    @SerializedName("sys")
    @Expose
    private FAQElementInfo info;

    public FAQElementInfo getInfo() {
        return info;
    }

    public void setInfo(FAQElementInfo info) {
        this.info = info;
    }
}
