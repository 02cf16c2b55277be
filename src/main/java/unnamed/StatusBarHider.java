/*
 * Sets the full-screen flag on the activity's window, so its status bar stays hidden while that
 * window shows.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Hides the status bar of a screen (PIO.isHideStatusBar).
 */
public class StatusBarHider {

	public static void hide(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
