/*
 * Same flow as the payment delay callback, for a PayPalProfileSharingActivity. If the Date from d
 * is still ahead of now, a new Timer runs a ProfileSharingTimerTask after the difference in
 * milliseconds. Otherwise PayPalProfileSharingActivity.c is called at once. Errors go to
 * ResultHandler.handleError.
 */
package unnamed;

import com.paypal.android.sdk.payments.PayPalProfileSharingActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public final class ProfileSharingDelayTask implements RequestResultCallback {
  final PayPalProfileSharingActivity activity;

  public ProfileSharingDelayTask(PayPalProfileSharingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void proceed() {
    Date now = Calendar.getInstance().getTime();
    if (PayPalProfileSharingActivity.d(this.activity).compareTo(now) > 0) {
      long delay = PayPalProfileSharingActivity.d(this.activity).getTime() - now.getTime();
      PayPalProfileSharingActivity.a();
      new StringBuilder("Delaying ").append(delay).append(" miliseconds so user doesn't see flicker.");
      PayPalProfileSharingActivity.a(this.activity, new Timer());
      // The Timer fires the task once, after delay milliseconds. For example, a date 250 ms ahead
      // waits 250 ms.
      PayPalProfileSharingActivity.e(this.activity).schedule(new ProfileSharingTimerTask(this), delay);
      return;
    }
    PayPalProfileSharingActivity.c(this.activity);
  }

  @Override
  public final void handleResult(RequestError error) {
    ResultHandler.handleError(this.activity, error, 1, 2, 3);
  }
}
