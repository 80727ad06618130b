/*
 * Gson model for the fields of an attached PDF entry, whose "file" object holds the stored file.
 */
package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FAQAttachedPdfFields {
    @SerializedName("file")
    @Expose
    private FAQAttachedPdfFile file;

    public FAQAttachedPdfFile getFile() {
        return file;
    }
}
