// Stand-in for PayPal's PayPalProfileSharingActivity: answers unpaid (see DelayedFinishActivity).
package com.paypal.android.sdk.payments;

public class PayPalProfileSharingActivity extends DelayedFinishActivity {
}
