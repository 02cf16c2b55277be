/*
 * Keeps one field from a place details result. A missing "formatted_address" gives an empty
 * string, because optString defaults to empty text.
 */
package print.io.beans;

import org.json.JSONObject;

/**
 * A place found by Google Places details: the "result" object, of which the formatted address is
 * kept.
 */
public class Address {
	private String formattedAddress;

	public Address(JSONObject result) {
		formattedAddress = result.optString("formatted_address");
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}
}
