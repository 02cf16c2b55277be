// Stand-in for the PayPal-internal timer task FuturePaymentDelayCallback schedules; compiles only.
package unnamed;

import java.util.TimerTask;

public class DelayedFinishTask extends TimerTask {

	public DelayedFinishTask(FuturePaymentDelayCallback callback) {
	}

	@Override
	public void run() {
	}
}
