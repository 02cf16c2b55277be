// Stand-in for PayPal's PaymentMethodActivity: nothing beyond Activity is called on it.
package com.paypal.android.sdk.payments;

import android.app.Activity;

public class PaymentMethodActivity extends Activity {
}
