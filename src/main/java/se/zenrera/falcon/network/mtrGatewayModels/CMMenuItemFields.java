package se.zenrera.falcon.network.mtrGatewayModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One menu category: its title, its text and the rows under it. sections is null for a category
 * without rows.
 */
public class CMMenuItemFields {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("sections")
    @Expose
    private List<CMSection> sections = null;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public List<CMSection> getSections() {
        return sections;
    }
}
