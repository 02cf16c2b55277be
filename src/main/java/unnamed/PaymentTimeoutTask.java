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
     * Runs on the Timer's own thread, not the UI thread.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        PaymentConfirmActivity.a(this.activity, 2, PaymentType.PayPal, null);
    }
}
