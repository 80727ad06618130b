package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The stored file of an attached PDF; fileName is its name under assets/contentful/.
 */
public class FAQAttachedPdfFile {
    @SerializedName("fileName")
    @Expose
    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
