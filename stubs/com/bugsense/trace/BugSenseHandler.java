// Stand-in for com.bugsense.trace.BugSenseHandler (BugSense crash reports): no reports are sent.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	/**
	 * Empty here, so nothing is started, unlike BugSense, which begins a session that sends crash
	 * reports.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
	}
}
