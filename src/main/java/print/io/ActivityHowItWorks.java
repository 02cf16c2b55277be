/*
 * Shows a static how-it-works layout and records the screen view on each resume. The back button
 * and the system back both close it with a slide-out animation.
 */
package print.io;

import android.os.Bundle;
import android.view.View;

import unnamed.AnalyticsTracker;

public class ActivityHowItWorks extends ActivitySideMenu {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View v) {
		// Routes through onBackPressed so the button and system back share the same closing
		// animation.
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_it_works);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance(this).trackScreen("How It Works");
	}
}
