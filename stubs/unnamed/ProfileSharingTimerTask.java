// Stand-in for the PayPal-internal timer task ProfileSharingDelayTask schedules; compiles only.
package unnamed;

import java.util.TimerTask;

public class ProfileSharingTimerTask extends TimerTask {

	public ProfileSharingTimerTask(ProfileSharingDelayTask callback) {
	}

	@Override
	public void run() {
	}
}
