/*
 * Wraps android.util.Log so that every message from the given classes carries one shared tag,
 * built once in the constructor.
 */
package unnamed;

import android.util.Log;

/**
 * Log calls for one class (or several, e.g. a screen and its base), tagged with their names.
 */
public class Logger {
	private final String tag;

	public Logger(Class<?>... classes) {
		StringBuilder sb = new StringBuilder();
		for (Class<?> c : classes) {
			// The "/" goes only between entries: Logger(A.class, B.class) gives the tag "A/B".
			sb.append(sb.length() > 0 ? "/" : "").append(c.getSimpleName());
		}
		tag = sb.toString();
	}

	public void debug(String message) {
		Log.d(tag, message);
	}

	public void info(String message) {
		Log.i(tag, message);
	}

	public void warn(String message) {
		Log.w(tag, message);
	}

	public void error(String message) {
		Log.e(tag, message);
	}
}
