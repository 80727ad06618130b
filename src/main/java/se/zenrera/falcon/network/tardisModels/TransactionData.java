/*
 * Wraps the single "transaction" object of a JSON payload so Gson can unwrap it into a
 * TransactionModel; the field is null when that key is missing.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionData {

    @SerializedName("transaction")
    @Expose
    private TransactionModel transaction;

    public TransactionModel getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionModel transaction) {
        this.transaction = transaction;
    }
}
