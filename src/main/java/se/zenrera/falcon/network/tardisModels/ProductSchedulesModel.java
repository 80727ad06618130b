/*
 * Gson model of the departures on offer: a token, outbound and inbound TripModel lists, and an
 * optional full_trains block. Each list stays null when its key is missing.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductSchedulesModel {

	@SerializedName("token")
	@Expose
	private String token;
	@SerializedName("outbound")
	@Expose
	private List<TripModel> outbound = null;
	@SerializedName("inbound")
	@Expose
	private List<TripModel> inbound = null;
	/**
	 * full_trains goes through FullTrains.FullTrainsDeserializer, so when the server sends an
	 * array here, such as [], the field becomes null instead of causing a parse error. Callers
	 * must check for null before reading its lists.
	 */
	@SerializedName("full_trains")
	@JsonAdapter(FullTrains.FullTrainsDeserializer.class)
	@Expose
	private FullTrains fullTrains = null;

	/**
	 * 
	 * @return
	 * The outbound
	 */
	public List<TripModel> getOutbound() {
		return outbound;
	}

	/**
	 * 
	 * @param outbound
	 * The outbound
	 */
	public void setOutbound(List<TripModel> outbound) {
		this.outbound = outbound;
	}

	/**
	 * 
	 * @return
	 * The inbound
	 */
	public List<TripModel> getInbound() {
		return inbound;
	}

	/**
	 * 
	 * @param inbound
	 * The inbound
	 */
	public void setInbound(List<TripModel> inbound) {
		this.inbound = inbound;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public FullTrains getFullTrains() {
		return fullTrains;
	}

	public void setFullTrains(FullTrains fullTrains) {
		this.fullTrains = fullTrains;
	}
}
