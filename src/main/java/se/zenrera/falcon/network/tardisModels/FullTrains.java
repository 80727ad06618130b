/*
 * Holds outbound and inbound lists of full trains. FullTrainsDeserializer lets the server send
 * either an object or an array in this position: an array becomes null, and anything else is
 * parsed as a FullTrains object.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

public class FullTrains {

	@SerializedName("outbound")
	@Expose
	private List<FullTrainModel> outbound = null;
	@SerializedName("inbound")
	@Expose
	private List<FullTrainModel> inbound = null;

	public List<FullTrainModel> getOutbound() {
		return outbound;
	}

	public void setOutbound(List<FullTrainModel> outbound) {
		this.outbound = outbound;
	}

	public List<FullTrainModel> getInbound() {
		return inbound;
	}

	public void setInbound(List<FullTrainModel> inbound) {
		this.inbound = inbound;
	}
	public static class FullTrainsDeserializer implements JsonDeserializer<FullTrains> {
		@Override
		public FullTrains deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			// An array in place of the object, including an empty one, gives null instead of a
			// parse error.
			if (json.isJsonArray()){
				return null;
			}
			// A plain Gson parses the object, so none of the calling Gson instance's settings
			// apply here, and the context passed in goes unused.
			return new Gson().fromJson(json, FullTrains.class);
		}
	}
}
