// Stand-in for PayPal's PayPalService: the obfuscated members the unnamed/ fragments call; compiles only, takes no payment.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.LoginConnectedCallback;

public class PayPalService extends Service {

	// Stands in for the obfuscated parts these members hand out.
	public static class Part {
		public Part c;

		public boolean j() {
			return false;
		}

		public Object a() {
			return null;
		}

		public Object f() {
			return null;
		}

		public void b(Object first, Object second) {
		}
	}

	public Part a;

	public static Part a(PayPalService service) {
		return null;
	}

	public Part a() {
		return null;
	}

	public Part b() {
		return null;
	}

	public boolean a(LoginConnectedCallback callback) {
		return false;
	}

	/**
	 * Binding gets no binder here, while the SDK's service hands one to the activities that bind
	 * to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
