/*
 * Gson model of a product addon, with prices, VAT figures, flags and nested child addons of the
 * same type, so one addon JSON can describe a tree. The "parent" value can arrive as a number, an
 * object or an array. ParentDeserializer reduces each of these shapes to one Integer id, and it
 * parses objects and arrays back into ProductAddonModel only to read their id.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

public class ProductAddonModel {

	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("label")
	@Expose
	private String label;
	@SerializedName("description")
	@Expose
	private String description;
	@SerializedName("description_label")
	@Expose
	private String descriptionLabel;
	@SerializedName("price")
	@Expose
	private Integer price;
	/**
	 * vat is a Double, while vatRate is an Integer.
	 */
	@SerializedName("vat")
	@Expose
	private Double vat;
	@SerializedName("vat_rate")
	@Expose
	private Integer vatRate;

	/**
	 * The adapter applies only to this field. For example, 7, "7", {"id":7} and
	 * [{"id":7},{"id":9}] all give 7.
	 */
	@SerializedName("parent")
	@Expose
	@JsonAdapter(ParentDeserializer.class)
	private Integer parent;
	/**
	 * isUpsell and included are Integers, not Booleans, so a JSON true or false here fails to
	 * parse, and callers compare them as numbers.
	 */
	@SerializedName("is_upsell")
	@Expose
	private Integer isUpsell;
	@SerializedName("included")
	@Expose
	private Integer included;
	@SerializedName("real_price")
	@Expose
	private Integer realPrice;
	@SerializedName("real_vat")
	@Expose
	private Double realVat;
	/**
	 * Each child addon is a full ProductAddonModel, so its own "parent" also goes through
	 * ParentDeserializer.
	 */
	@SerializedName("addons")
	@Expose
	private List<ProductAddonModel> addons = null;

	@SerializedName("disabled")
	@Expose
	private Boolean disabled;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the String field typed as Object, so callers need a cast or toString to use it as
     * text.
     */
    public Object getDescriptionLabel() {
        return descriptionLabel;
    }

    public void setDescriptionLabel(String descriptionLabel) {
        this.descriptionLabel = descriptionLabel;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Double getVat() {
        return vat;
    }

    public void setVat(Double vat) {
        this.vat = vat;
    }

    public Integer getVatRate() {
        return vatRate;
    }

    public void setVatRate(Integer vatRate) {
        this.vatRate = vatRate;
    }

    public Integer getParent() {
        return parent;
    }

    public void setParent(Integer parent) {
		this.parent = parent;
    }

    public Integer getIsUpsell() {
        return isUpsell;
    }

    public void setIsUpsell(Integer isUpsell) {
        this.isUpsell = isUpsell;
    }

    public Integer getIncluded() {
        return included;
    }

    public void setIncluded(Integer included) {
        this.included = included;
    }

    public Integer getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(Integer realPrice) {
        this.realPrice = realPrice;
    }

    public Double getRealVat() {
        return realVat;
    }

    public void setRealVat(Double realVat) {
        this.realVat = realVat;
    }

    public List<ProductAddonModel> getAddons() {
        return addons;
    }

    public void setAddons(List<ProductAddonModel> addons) {
        this.addons = addons;
    }

	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * Reduces the "parent" value to an id. An object gives its "id", an array gives the first
	 * element's "id" (none when empty), anything else is read as an int.
	 */
	public static class ParentDeserializer implements JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json.isJsonObject()){
                // A plain Gson parses the whole object, nested addons and their parents included,
                // and only its id is kept.
                return new Gson().fromJson(json, ProductAddonModel.class).getId();
            }
            if(json.isJsonArray()){
                // An empty array means no parent; an id missing from the object or element yields
                // null.
                if (json.getAsJsonArray().size() == 0) {
                    return null;
                }
                // Only the first element counts. For example, [{"id":3},{"id":5}] gives 3, and the
                // other elements are parsed and then dropped.
                return new Gson().fromJson(json, ProductAddonModel[].class)[0].getId();
            }
            // Any other value goes through getAsInt, so both 4 and "4" give 4. A non-numeric
            // string such as "abc" throws NumberFormatException.
            return json.getAsInt();
        }
    }

}
