// Stand-in for PayPal's PaymentActivity: answers unpaid (see DelayedFinishActivity).
package com.paypal.android.sdk.payments;

public class PaymentActivity extends DelayedFinishActivity {
}
