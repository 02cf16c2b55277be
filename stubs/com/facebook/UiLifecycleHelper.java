// Stand-in for com.facebook.UiLifecycleHelper (Facebook Android SDK 3.x).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The stand-in Session keeps no token cache and starts no login screen, so these hooks have
 * nothing to do.
 */
public class UiLifecycleHelper {

	/**
	 * The callback is dropped and hears nothing, where the SDK's helper adds it to the active
	 * session.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
