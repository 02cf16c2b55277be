// Stand-in base for PayPal's PaymentActivity, PayPalFuturePaymentActivity and PayPalProfileSharingActivity: no payment is taken.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

import java.util.Date;
import java.util.Timer;

/**
 * Carries the obfuscated static accessors the unnamed/ delay callbacks call. Started, such a
 * screen closes at once, cancelled: it answers unpaid.
 */
public abstract class DelayedFinishActivity extends Activity {

	private final Date finishNotBefore = new Date();
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}

	public static Date d(DelayedFinishActivity activity) {
		return activity.finishNotBefore;
	}

	public static void a() {
	}

	public static void a(DelayedFinishActivity activity, Timer timer) {
		activity.timer = timer;
	}

	public static Timer e(DelayedFinishActivity activity) {
		return activity.timer;
	}

	public static void c(DelayedFinishActivity activity) {
		activity.finish();
	}
}
