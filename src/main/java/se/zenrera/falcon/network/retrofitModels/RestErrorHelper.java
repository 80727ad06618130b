/*
 * Turns network failures into short user-facing text: getErrorMessage chooses a message from the
 * Throwable's type, and getApiError takes a message out of a JSON error body.
 */
package se.zenrera.falcon.network.retrofitModels;

import android.content.Context;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class RestErrorHelper {
	
	/**
	 * A null Context returns an empty string before the Throwable is checked; the Context is not
	 * otherwise used. Any exception type not matched below returns "Unknown error: " followed by
	 * its toString.
	 */
	public static String getErrorMessage (Throwable t, Context c) {
		if (c == null) {
			return "";
		}
		if (t == null) {
			return "Server Error!";
		}
		if (t instanceof UnknownHostException) {
			return "No Internet!";
		}
		else if (t instanceof SocketTimeoutException) {
			return "Server is taking too long to respond!";
		}
		else {
			return "Unknown error: " + t.toString();
		}
	}
	
	/**
	 * Returns the "data" object as text, or "message" when "data" is not an object. Malformed
	 * JSON, a missing "data" key or a missing "message" key makes this return the JSONException's
	 * message.
	 */
	public static String getApiError(String rawJson) {
		try {
			JSONObject obj = new JSONObject(rawJson);
			Object apiData = obj.get("data");
			if (apiData instanceof JSONObject)
				return apiData.toString();
			else
				return obj.getString("message");
		} catch (JSONException e) {
			return e.getMessage();
		}
	}
}
