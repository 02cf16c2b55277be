/*
 * Builds Measurement Protocol style hit maps, holding a hit type plus event or screen fields. Each
 * map goes to the Google Analytics tracker for the current track id. getInstance creates the
 * single instance on its first call and ignores the context passed on later calls.
 */
package unnamed;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.HashMap;
import java.util.Map;

import print.io.PIO;

/**
 * The SDK's one tracker: screen views and user actions go to the analytics property set with
 * PIO's Google Analytics track id; without an id nothing is sent.
 */
public class AnalyticsTracker {

	private static AnalyticsTracker instance;
	private final Context context;

	private AnalyticsTracker(Context context) {
		// Keeps the application context, so the first caller's activity is not held by the static
		// instance.
		this.context = context.getApplicationContext();
	}

	public static synchronized AnalyticsTracker getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsTracker(context);
		}
		return instance;
	}

	public void track(AnalyticsEvent event) {
		// &t is the hit type; &ec, &ea, &el and &ev carry the category, action, label and value.
		Map<String, String> hit = hit("event");
		hit.put("&ec", event.getCategory());
		hit.put("&ea", event.getAction());
		hit.put("&el", event.getLabel());
		hit.put("&ev", Long.toString(event.getValue()));
		send(hit);
	}

	public void trackScreen(String screenName) {
		Map<String, String> hit = hit("appview");
		hit.put("&cd", screenName);
		send(hit);
	}

	private static Map<String, String> hit(String type) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", type);
		return hit;
	}

	private void send(Map<String, String> hit) {
		// Read on every send, so an id set after earlier calls is used from then on.
		String trackId = PIO.getGoogleAnalyticsTrackId();
		if (trackId != null) {
			GoogleAnalytics.getInstance(context).getTracker(trackId).send(hit);
		}
	}
}
