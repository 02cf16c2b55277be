/*
 * Each public method builds one dialog type (InformationDialog, HelpDialog or ConfirmDialog), sets
 * its text and listener, and passes it to show. show adds it through the activity's support
 * fragment manager on the UI thread. The shorter overloads fill in the missing title, okText,
 * confirm flag or callback with null or false.
 */
package unnamed;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import print.io.R;

/**
 * Shows the SDK's dialogs. Each call may come from any thread; the dialog is shown on the UI
 * thread.
 */
public class DialogUtil {

	/** A message with an OK button. */
	public static void showMessage(FragmentActivity activity, String message) {
		// Shown with no title and no dismiss listener.
		showInformationDialog(activity, message, null, null);
	}

	/** Something the screen needed could not be found. */
	public static void showErrorDialog(FragmentActivity activity) {
		// Uses the error_occurred string as the message.
		showMessage(activity, activity.getString(R.string.error_occurred));
	}

	public static void showNetworkError(FragmentActivity activity) {
		showMessage(activity, activity.getString(R.string.internet_connection_error));
	}

	public static InformationDialog showInformationDialog(FragmentActivity activity, String message,
			InformationDialog.OnDismissListener listener) {
		return showInformationDialog(activity, message, null, listener);
	}

	/**
	 * A message under an optional title; the listener hears when it is closed.
	 */
	public static InformationDialog showInformationDialog(FragmentActivity activity, String message, String title,
			InformationDialog.OnDismissListener listener) {
		InformationDialog dialog = new InformationDialog();
		dialog.setMessage(message);
		dialog.setTitle(title);
		dialog.setListener(listener);
		show(activity, dialog);
		// Returned before it is on screen, because show only schedules the work on the UI thread.
		return dialog;
	}

	public static void showHelpDialog(FragmentActivity activity, String text, String title) {
		showHelpDialog(activity, text, title, false, null);
	}

	/**
	 * A help text under an optional title; withConfirm adds the button that reports onConfirm.
	 */
	public static void showHelpDialog(FragmentActivity activity, String text, String title, boolean withConfirm,
			HelpDialog.Callback callback) {
		HelpDialog dialog = new HelpDialog();
		dialog.setMessage(text);
		dialog.setTitle(title);
		dialog.setWithConfirm(withConfirm);
		dialog.setCallback(callback);
		// Like the other builders, the help dialog's fields are set before show, because the base
		// reads the title and message only when its view is created.
		show(activity, dialog);
	}

	public static void showConfirmDialog(FragmentActivity activity, String message,
			ConfirmDialog.OnConfirmListener listener) {
		showConfirmDialog(activity, message, null, listener);
	}

	/**
	 * A yes/no question; okText, when given, labels the yes button.
	 */
	public static void showConfirmDialog(FragmentActivity activity, String message, String okText,
			ConfirmDialog.OnConfirmListener listener) {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setMessage(message);
		dialog.setOkText(okText);
		dialog.setListener(listener);
		show(activity, dialog);
	}

	/**
	 * runOnUiThread runs the work at once when already on the UI thread and posts it otherwise.
	 * The fragment tag is the dialog's class name, so dialogs of one type share a tag.
	 */
	private static void show(final FragmentActivity activity, final DialogFragment dialog) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getName());
			}
		});
	}
}
