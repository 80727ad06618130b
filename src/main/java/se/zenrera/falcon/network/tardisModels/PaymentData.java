/*
 * Wraps the "payment" value of a response, which can be either a JSON object or a plain string.
 * The field's adapter turns both shapes into a PaymentModel, so callers always get the same type.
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

public class PaymentData {

    @SerializedName("payment")
    @Expose
    @JsonAdapter(PaymentModelDeserializer.class)
    private PaymentModel payment;

    public PaymentModel getPayment() {
        return payment;
    }

    public void setPayment(PaymentModel payment) {
        this.payment = payment;
    }
    /**
     * An object is parsed into a full PaymentModel by a new Gson. A string or number becomes a
     * PaymentModel with only externalId set, so "abc123" gives externalId "abc123" with layout,
     * snippet and transaction left null.
     */
    public static class PaymentModelDeserializer implements JsonDeserializer<PaymentModel> {
        @Override
        public PaymentModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json.isJsonObject()){
                return new Gson().fromJson(json, PaymentModel.class);
            }
            if (json.isJsonPrimitive()){
                PaymentModel paymentModel = new PaymentModel();
                paymentModel.setExternalId(json.getAsString());
                return paymentModel;
            }
            // Arrays reach this point and give null.
            return null;
        }
    }

}
