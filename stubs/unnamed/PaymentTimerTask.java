// Stand-in for the PayPal-internal timer task PaymentDelayTask schedules; compiles only.
package unnamed;

import java.util.TimerTask;

public class PaymentTimerTask extends TimerTask {

	public PaymentTimerTask(PaymentDelayTask callback) {
	}

	@Override
	public void run() {
	}
}
