/*
 * Base for content elements: holds the JSON sys object as itemInfo, and subclasses add their own
 * fields object.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CMElement {
    @SerializedName("sys")
    @Expose
    private CMElementInfo itemInfo;

    public CMElementInfo getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(CMElementInfo itemInfo) {
        this.itemInfo = itemInfo;
    }
}
