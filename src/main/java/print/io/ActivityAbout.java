/*
 * Shows the about screen from its layout, records an analytics screen view on each resume, and
 * slides out to the right when the user leaves with back or the back view.
 */
package print.io;

import android.os.Bundle;
import android.view.View;

import unnamed.AnalyticsTracker;

public class ActivityAbout extends ActivitySideMenu {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance(this).trackScreen("About");
	}
}
