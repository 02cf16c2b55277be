// Stand-in for PayPal's payment step (the SDK can't be had): moves no money and answers unpaid; only a test's own setPaid(true) makes it answer paid.
package com.paypal.android.sdk.payments;

import java.util.UUID;

public class PayPalPayments {

	private static boolean paid;

	/** For tests only. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * Pays amount (e.g. "12.50") in currencyCode to receiverEmail for the app clientId. Returns
	 * the payment's id, or null when unpaid.
	 */
	public static String pay(String clientId, String receiverEmail, String amount, String currencyCode) {
		return paid ? "PAY-" + UUID.randomUUID() : null;
	}
}
