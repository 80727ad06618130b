package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Product entry with its addons and unit prices; every number and flag is boxed, so any absent key
 * reads as null.
 */
public class ProductModel {

	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("description")
	@Expose
	private String description;
	@SerializedName("description_label")
	@Expose
	private String descriptionLabel;
	/**
	 * Same ProductAddonModel type as nested addons, so a parent given as object, array or number
	 * still reduces to an id here.
	 */
	@SerializedName("addons")
	@Expose
	private List<ProductAddonModel> addons = null;
	@SerializedName("unit_prices")
	@Expose
	private List<UnitPriceModel> unitPrices = null;
	@SerializedName("uses_voucher")
	@Expose
	private Boolean usesVoucher;
	/**
	 * The key is "disable" here while ProductAddonModel uses "disabled"; changing either name
	 * stops that flag from being read.
	 */
	@SerializedName("disable")
	@Expose
	private Boolean disable;
	/**
	 * Price and real_price, vat and real_vat, vat_level and real_vat_level each come as their own
	 * key; nothing here computes one from the other.
	 */
	@SerializedName("price")
	@Expose
	private Integer price;
	@SerializedName("real_price")
	@Expose
	private Integer realPrice;
	@SerializedName("vat")
	@Expose
	private Double vat;
	@SerializedName("real_vat")
	@Expose
	private Double realVat;
	/**
	 * vat_level is an Integer while vat is a Double; a fractional vat_level such as 12.5 fails
	 * parsing.
	 */
	@SerializedName("vat_level")
	@Expose
	private Integer vatLevel;
	@SerializedName("real_vat_level")
	@Expose
	private Integer realVatLevel;

	/**
	 * 
	 * @return
	 * The id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * 
	 * @param id
	 * The id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * 
	 * @return
	 * The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param name
	 * The name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return
	 * The description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @param description
	 * The description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 
	 * @return
	 * The descriptionLabel
	 */
	public String getDescriptionLabel() {
		return descriptionLabel;
	}

	/**
	 * 
	 * @param descriptionLabel
	 * The description_label
	 */
	public void setDescriptionLabel(String descriptionLabel) {
		this.descriptionLabel = descriptionLabel;
	}

	/**
	 * 
	 * @return
	 * The addons
	 */
	public List<ProductAddonModel> getAddons() {
		return addons;
	}

	/**
	 * 
	 * @param addons
	 * The addons
	 */
	public void setAddons(List<ProductAddonModel> addons) {
		this.addons = addons;
	}

	/**
	 * 
	 * @return
	 * The unitPrices
	 */
	public List<UnitPriceModel> getUnitPrices() {
		return unitPrices;
	}

	/**
	 * 
	 * @param unitPrices
	 * The unit_prices
	 */
	public void setUnitPrices(List<UnitPriceModel> unitPrices) {
		this.unitPrices = unitPrices;
	}

	/**
	 * 
	 * @return
	 * The usesVoucher
	 */
	public Boolean getUsesVoucher() {
		return usesVoucher;
	}

	/**
	 * 
	 * @param usesVoucher
	 * The uses_voucher
	 */
	public void setUsesVoucher(Boolean usesVoucher) {
		this.usesVoucher = usesVoucher;
	}

	/**
	 * 
	 * @return
	 * The disable
	 */
	public Boolean getDisable() {
		return disable;
	}

	/**
	 * 
	 * @param disable
	 * The disable
	 */
	public void setDisable(Boolean disable) {
		this.disable = disable;
	}

	/**
	 * 
	 * @return
	 * The price
	 */
	public Integer getPrice() {
		return price;
	}

	/**
	 * 
	 * @param price
	 * The price
	 */
	public void setPrice(Integer price) {
		this.price = price;
	}

	/**
	 * 
	 * @return
	 * The realPrice
	 */
	public Integer getRealPrice() {
		return realPrice;
	}

	/**
	 * 
	 * @param realPrice
	 * The real_price
	 */
	public void setRealPrice(Integer realPrice) {
		this.realPrice = realPrice;
	}

	/**
	 * 
	 * @return
	 * The vat
	 */
	public Double getVat() {
		return vat;
	}

	/**
	 * 
	 * @param vat
	 * The vat
	 */
	public void setVat(Double vat) {
		this.vat = vat;
	}

	/**
	 * 
	 * @return
	 * The realVat
	 */
	public Double getRealVat() {
		return realVat;
	}

	/**
	 * 
	 * @param realVat
	 * The real_vat
	 */
	public void setRealVat(Double realVat) {
		this.realVat = realVat;
	}

	/**
	 * 
	 * @return
	 * The vatLevel
	 */
	public Integer getVatLevel() {
		return vatLevel;
	}

	/**
	 * 
	 * @param vatLevel
	 * The vat_level
	 */
	public void setVatLevel(Integer vatLevel) {
		this.vatLevel = vatLevel;
	}

	/**
	 * 
	 * @return
	 * The realVatLevel
	 */
	public Integer getRealVatLevel() {
		return realVatLevel;
	}

	/**
	 * 
	 * @param realVatLevel
	 * The real_vat_level
	 */
	public void setRealVatLevel(Integer realVatLevel) {
		this.realVatLevel = realVatLevel;
	}

}
