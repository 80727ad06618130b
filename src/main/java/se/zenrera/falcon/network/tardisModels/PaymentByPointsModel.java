/*
 * Plain holder for one "payment" string, with no Gson annotations.
 */
package se.zenrera.falcon.network.tardisModels;

public class PaymentByPointsModel {

	String payment;

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}
}
