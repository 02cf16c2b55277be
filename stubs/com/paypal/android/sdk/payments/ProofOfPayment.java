// Stand-in for PayPal's ProofOfPayment: the parcel constructor ProofOfPaymentCreator calls; compiles only.
package com.paypal.android.sdk.payments;

import android.os.Parcel;

public class ProofOfPayment {

	/**
	 * The parcel is never read here, while the real class reads its fields from it.
	 */
	public ProofOfPayment(Parcel parcel, byte unused) {
	}
}
