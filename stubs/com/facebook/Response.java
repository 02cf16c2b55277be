// Stand-in for com.facebook.Response (Facebook Android SDK 3.x): the body of a Graph answer, and its JSON.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

	private final String rawResponse;
	// Null when the request failed or the body is not a JSON object.
	final JSONObject json;

	Response(String rawResponse) {
		this.rawResponse = rawResponse;
		JSONObject parsed = null;
		if (rawResponse != null) {
			try {
				parsed = new JSONObject(rawResponse);
			} catch (JSONException e) {
				// left null
			}
		}
		json = parsed;
	}

	public String getRawResponse() {
		return rawResponse;
	}
}
