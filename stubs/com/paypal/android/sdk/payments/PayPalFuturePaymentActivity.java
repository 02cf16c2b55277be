// Stand-in for PayPal's PayPalFuturePaymentActivity: answers unpaid (see DelayedFinishActivity).
package com.paypal.android.sdk.payments;

public class PayPalFuturePaymentActivity extends DelayedFinishActivity {
}
