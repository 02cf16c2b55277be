package unnamed;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;
import com.paypal.android.sdk.payments.PaymentMethodActivity;

import java.util.TimerTask;

public final class PaymentTimeoutTask extends TimerTask {
    private PaymentMethodActivity activity;

    public PaymentTimeoutTask(PaymentMethodActivity activity) {
        this.activity =  activity;
    }

    /**
     * Runs on the Timer's own thread, not the UI thread, so the dialog and screen work is posted
     * to the UI thread.
     */
    @Override
    public final void run() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.removeDialog(3);
                PaymentConfirmActivity.a(activity, 2, PaymentType.PayPal, null);
            }
        });
    }
}
