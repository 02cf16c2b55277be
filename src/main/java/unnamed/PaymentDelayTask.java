/*
 * Callback for a PaymentActivity. proceed compares now with the Date returned by d. If that date
 * is still ahead, it stores a new Timer on the activity and schedules a PaymentTimerTask for the
 * remaining time. Otherwise it calls PaymentActivity.c at once. handleResult passes errors to
 * ResultHandler.handleError.
 */
package unnamed;

import com.paypal.android.sdk.payments.PaymentActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public final class PaymentDelayTask implements RequestResultCallback {
  final PaymentActivity activity;

  public PaymentDelayTask(PaymentActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void proceed() {
    Date now = Calendar.getInstance().getTime();
    if (PaymentActivity.d(this.activity).compareTo(now) > 0) {
      // Example: if d is 300 ms after now, delay is 300, so the task fires 300 ms later.
      long delay = PaymentActivity.d(this.activity).getTime() - now.getTime();
      PaymentActivity.a();
      new StringBuilder("Delaying ").append(delay).append(" miliseconds so user doesn't see flicker.");
      PaymentActivity.a(this.activity, new Timer());
      // The Timer from e fires PaymentTimerTask once, after delay milliseconds.
      PaymentActivity.e(this.activity).schedule(new PaymentTimerTask(this), delay);
      return;
    }
    PaymentActivity.c(this.activity);
  }

  @Override
  public final void handleResult(RequestError error) {
    ResultHandler.handleError(this.activity, error, 1, 2, 3);
  }
}
