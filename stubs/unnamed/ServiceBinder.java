// Stand-in for the PayPal-internal binder LoginServiceConnection receives; compiles only.
package unnamed;

import android.os.Binder;

import com.paypal.android.sdk.payments.PayPalService;

public class ServiceBinder extends Binder {

	public PayPalService service;
}
