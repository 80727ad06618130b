/*
 * Gson model that pairs an agreement "token" with its list of discounts. The list starts null and
 * stays null when the JSON has no "discount" key.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyAgreementData {

	@SerializedName("token")
	@Expose
	private String token;
	@SerializedName("discount")
	@Expose
	private List<CompanyAgreementDiscount> discount = null;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public List<CompanyAgreementDiscount> getDiscount() {
		return discount;
	}

	public void setDiscount(List<CompanyAgreementDiscount> discount) {
		this.discount = discount;
	}

}
