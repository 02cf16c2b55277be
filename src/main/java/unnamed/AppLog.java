/*
 * Thin wrappers over android.util.Log. debug also has a form that uses the default tag, while warn
 * and error always take a tag.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Static log calls with a tag; without one the tag is "PIO".
 */
public class AppLog {
	private static final String TAG = "PIO";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	/**
	 * Records that a screen could not reach the server.
	 */
	public static void handleConnectionError(Activity activity) {
		// Tagged with the activity's simple class name, so the warning shows which screen failed.
		Log.w(activity.getClass().getSimpleName(), "Could not connect to the server");
	}
}
