// Stand-in for PayPal's LoginActivity: the obfuscated members LoginServiceConnection calls; no login takes place.
package com.paypal.android.sdk.payments;

import android.app.Activity;

public class LoginActivity extends Activity {

	private PayPalService service;

	public static void a(LoginActivity activity, PayPalService service) {
		activity.service = service;
	}

	public static void b(LoginActivity activity) {
	}

	public static PayPalService d(LoginActivity activity) {
		return activity.service;
	}

	public void a() {
	}
}
