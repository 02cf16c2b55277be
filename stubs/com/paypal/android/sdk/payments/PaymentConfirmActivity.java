// Stand-in for PayPal's PaymentConfirmActivity: the obfuscated static member PaymentTimeoutTask calls; compiles only.
package com.paypal.android.sdk.payments;

import android.app.Activity;

import unnamed.PaymentType;

public class PaymentConfirmActivity extends Activity {

	public static void a(Activity activity, int code, PaymentType type, Object extra) {
	}
}
