// Stand-in for Braintree card payment (client-side card encryption and the charge can't be had): moves no money and answers unpaid; only a test's own setPaid(true) makes it answer paid.
package com.braintree.payments;

import java.util.UUID;

public class CardPayments {

	private static boolean paid;

	/** For tests only. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * Charges the card, encrypted with encryptionKey, amount (e.g. "12.50") in currencyCode.
	 * Returns the transaction id, or null when unpaid.
	 */
	public static String charge(String encryptionKey, String cardNumber, String expiry, String cvv, String amount,
			String currencyCode) {
		return paid ? "CARD-" + UUID.randomUUID() : null;
	}
}
