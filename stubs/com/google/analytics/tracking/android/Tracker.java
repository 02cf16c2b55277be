// Stand-in for com.google.analytics.tracking.android.Tracker (analytics SDK v3): logs each hit instead of sending it.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.d("Analytics", trackingId + " " + params);
	}
}
