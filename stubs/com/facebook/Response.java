// Stand-in for com.facebook.Response (Facebook Android SDK 3.x): the body of a Graph answer, its JSON or its error, and the request for the next page.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A body that is not a JSON object counts as a failure here, where the SDK wraps such a value in a
 * graph object instead.
 */
public class Response {

	public enum PagingDirection {
		NEXT
	}

	private final Request request;
	// Null when the request failed or the body is not a JSON object.
	final JSONObject json;
	private final FacebookRequestError error;

	Response(Request request, String rawResponse) {
		this.request = request;
		JSONObject parsed = null;
		if (rawResponse != null) {
			try {
				parsed = new JSONObject(rawResponse);
			} catch (JSONException e) {
				// left null
			}
		}
		JSONObject failure = parsed == null ? null : parsed.optJSONObject("error");
		if (parsed == null || failure != null) {
			error = new FacebookRequestError(failure == null ? null : failure.optString("type", null),
					failure == null ? null : failure.optString("message", null));
			parsed = null;
		} else {
			error = null;
		}
		json = parsed;
	}

	/** Null when the request failed. */
	public GraphObject getGraphObject() {
		return json == null ? null : new GraphObject() {
			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}
		};
	}

	/** Null when the request succeeded. */
	public FacebookRequestError getError() {
		return error;
	}

	/** The request for the next page of a list, or null on the last page. */
	public Request getRequestForPagedResults(PagingDirection direction) {
		// The direction is ignored and only the next link is read, while the SDK also pages
		// backward with PREVIOUS.
		JSONObject paging = json == null ? null : json.optJSONObject("paging");
		String next = paging == null ? null : paging.optString("next", null);
		return next == null ? null : new Request(request.session, next, null, HttpMethod.GET, request.callback);
	}
}
