/*
 * Holds the two string-to-string maps of one "lpc" entry, read from "inbound" and "outbound". Gson
 * fills each one as a HashMap and leaves it null when its key is missing.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class LowPriceCalendarMaps {

	@SerializedName("inbound")
	@Expose
	private HashMap<String, String> inbound;
	@SerializedName("outbound")
	@Expose
	private HashMap<String, String> outbound;

	public HashMap<String, String> getInbound() {
		return inbound;
	}

	public void setInbound(HashMap<String, String> inbound) {
		this.inbound = inbound;
	}

	public HashMap<String, String> getOutbound() {
		return outbound;
	}

	public void setOutbound(HashMap<String, String> outbound) {
		this.outbound = outbound;
	}

}
