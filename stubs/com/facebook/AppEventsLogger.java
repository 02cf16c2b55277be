// Stand-in for com.facebook.AppEventsLogger (Facebook Android SDK 3.x): no app events are reported.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	/**
	 * Empty here, unlike the Facebook SDK, which logs an app activation event.
	 */
	public static void activateApp(Context context, String applicationId) {
	}
}
