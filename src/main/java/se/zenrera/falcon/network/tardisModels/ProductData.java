/*
 * Gson wrapper around the "schedules" object of a product response. schedules is null when that
 * key is absent, and the empty constructor is the one Gson calls to create the instance.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductData {

	public ProductData() {}

	@SerializedName("schedules")
	@Expose
	private ProductSchedulesModel schedules;

	/**
	 * 
	 * @return
	 * The schedules
	 */
	public ProductSchedulesModel getSchedules() {
		return schedules;
	}

	/**
	 * 
	 * @param schedules
	 * The schedules
	 */
	public void setSchedules(ProductSchedulesModel schedules) {
		this.schedules = schedules;
	}

}
