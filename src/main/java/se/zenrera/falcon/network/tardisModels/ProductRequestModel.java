package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson writes these fields under these exact keys; a null field is left out unless the Gson
 * instance serializes nulls.
 */
public class ProductRequestModel {

	@SerializedName("token")
	@Expose
	private String token;
	@SerializedName("amount")
	@Expose
	private Integer amount;
	@SerializedName("net")
	@Expose
	private Integer net;
	@SerializedName("outbound")
	@Expose
	private TripModel outbound;
	/**
	 * Together with token, locale is what this body adds over OneWayTransactionModel's keys.
	 */
	@SerializedName("locale")
	@Expose
	private String locale;

	/**
	 * 
	 * @return
	 * The token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * 
	 * @param token
	 * The token
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * 
	 * @return
	 * The amount
	 */
	public Integer getAmount() {
		return amount;
	}

	/**
	 * 
	 * @param amount
	 * The amount
	 */
	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	/**
	 * 
	 * @return
	 * The net
	 */
	public Integer getNet() {
		return net;
	}

	/**
	 * 
	 * @param net
	 * The net
	 */
	public void setNet(Integer net) {
		this.net = net;
	}

	/**
	 * 
	 * @return
	 * The outbound
	 */
	public TripModel getOutbound() {
		return outbound;
	}

	/**
	 * 
	 * @param outbound
	 * The outbound
	 */
	public void setOutbound(TripModel outbound) {
		this.outbound = outbound;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
