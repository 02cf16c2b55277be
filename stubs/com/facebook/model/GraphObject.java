// Stand-in for com.facebook.model.GraphObject (Facebook Android SDK 3.x): a Graph answer's JSON.
package com.facebook.model;

import org.json.JSONObject;

/**
 * Only the JSON accessor is offered, where the SDK's interface also gets, sets and casts
 * properties.
 */
public interface GraphObject {

	JSONObject getInnerJSONObject();
}
