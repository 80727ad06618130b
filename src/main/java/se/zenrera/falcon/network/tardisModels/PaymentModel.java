/*
 * Gson model of a payment: "layout", "snippet" and a nested transaction, plus an externalId that
 * PaymentData's deserializer sets when the payment arrives as a plain string.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentModel {
	private String externalId;

	@SerializedName("layout")
	@Expose
	private String layout;
	@SerializedName("snippet")
	@Expose
	private String snippet;
	@SerializedName("transaction")
	@Expose
	private TransactionModel transaction;

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public TransactionModel getTransaction() {
		return transaction;
	}

	public void setTransaction(TransactionModel transaction) {
		this.transaction = transaction;
	}

	// Set when the "payment" value is a plain string instead of an object.
	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
}
