package unnamed;

import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

/**
 * Finishes the activity, delaying first if needed so the user doesn't see
 * flicker.
 */
public final class FuturePaymentDelayCallback implements RequestResultCallback {

    final PayPalFuturePaymentActivity activity;

    /**
     * Constructor
     * @param activity The activity to call functions on.
     */
	public FuturePaymentDelayCallback(PayPalFuturePaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void proceed() {
		Date now = Calendar.getInstance().getTime();
		// Delays only while the stored date is still ahead of now; delay is the gap in milliseconds,
		// so a date 300 ms ahead schedules a 300 ms delay. Otherwise it finishes straight away.
		if (PayPalFuturePaymentActivity.d(activity).compareTo(now) > 0) {
			long delay = PayPalFuturePaymentActivity.d(activity).getTime()
					- now.getTime();
			PayPalFuturePaymentActivity.a();
			new StringBuilder("Delaying ").append(delay)
					.append(" milliseconds so user doesn't see flicker.");
			// A fresh Timer is stored on the activity before the delayed task is scheduled on it.
			PayPalFuturePaymentActivity.a(activity, new Timer());
			PayPalFuturePaymentActivity.e(activity).schedule(
					new DelayedFinishTask(this), delay);
		} else
			PayPalFuturePaymentActivity.c(activity);
	}

	@Override
	public final void handleResult(RequestError error) {
	    // Forwards the result with the fixed codes 1, 2 and 3.
	    ResultHandler.handleError(activity, error, 1, 2, 3);
	}
}
