/*
 * Gson model with a single "hasDevice" flag. It is a Boolean, so a missing key reads as null and
 * callers must check for null before unboxing.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirstUseDiscountModel {

	@SerializedName("hasDevice")
	@Expose
	private Boolean hasDevice;

	/**
	 * 
	 * @return
	 * The hasDevice
	 */
	public Boolean getHasDevice() {
		return hasDevice;
	}

	/**
	 * 
	 * @param hasDevice
	 * The hasDevice
	 */
	public void setHasDevice(Boolean hasDevice) {
		this.hasDevice = hasDevice;
	}

}
