/*
 * Gson model for the "lpc" object, which maps string keys to entries that each hold inbound and
 * outbound maps. The map is null when the key is absent.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class LowPriceCalendarData {

	@SerializedName("lpc")
	@Expose
	private HashMap<String, LowPriceCalendarMaps> lpc;

	public HashMap<String, LowPriceCalendarMaps> getLpc() {
		return lpc;
	}

	public void setLpc(HashMap<String, LowPriceCalendarMaps> lpc) {
		this.lpc = lpc;
	}

}
