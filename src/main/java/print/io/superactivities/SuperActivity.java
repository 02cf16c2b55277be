/*
 * Chooses between two SDK themes by PIO.isHideStatusBar as the activity is created.
 */
package print.io.superactivities;

import android.app.Activity;
import android.os.Bundle;

import print.io.PIO;
import print.io.R;

/**
 * Base of the SDK's plain screens (no title bar, no side menu): the SDK theme only.
 */
public class SuperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme must run before super.onCreate and before any content view, or the window is
		// built with the default theme.
		setTheme(PIO.isHideStatusBar() ? R.style.ThemePrintIONoStatusBar : R.style.ThemePrintIO);
		super.onCreate(savedInstanceState);
	}
}
