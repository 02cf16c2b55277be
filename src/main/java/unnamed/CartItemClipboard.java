/*
 * Static state shared across screens: the edited cart item, and at most one ImageUploadTask, which
 * these methods replace, wait on or cancel. Each upload gets a watcher thread that waits for its
 * result and reports to the registered callback.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.OrderItem;

/**
 * Holds the cart item being edited, and runs the upload of the cart's images that checkout hands
 * over, one at a time.
 */
public class CartItemClipboard {
	/** The cart item being edited; the cart sets it before opening an editor. */
	public static CartItem clipboardItem;

	private static ImageUploadTask uploadTask;
	private static ResponseCallback<Boolean> callback;

	/**
	 * Starts the upload, cancelling one still running. When it ends the callback (if any) hears
	 * whether order items were built.
	 */
	public static synchronized void enqueue(final ImageUploadTask task) {
		cancelUpload();
		uploadTask = task;
		task.execute();
		// Waits off the UI thread, because get blocks until the task ends.
		AppUtils.startThread(new Runnable() {
			public void run() {
				boolean built = false;
				try {
					// A cancelled or failed task makes get throw, which leaves built false.
					built = task.get() != null;
				} catch (Exception e) {
					// cancelled or failed: nothing built
				}
				ResponseCallback<Boolean> cb = callback;
				// Reports only if this task is still the current one, so an upload replaced by a
				// later enqueue stays silent.
				if (cb != null && uploadTask == task) {
					cb.onResponse(true, built, 0, Boolean.FALSE);
				}
			}
		});
	}

	/** True while an upload runs. */
	public static synchronized boolean isBusy() {
		return uploadTask != null && uploadTask.getStatus() != AsyncTask.Status.FINISHED && !uploadTask.isCancelled();
	}

	/**
	 * Waits for the current upload and gives its order items; null when there is none or it failed.
	 * Not on the UI thread.
	 */
	public static ArrayList<OrderItem> getOrderItems() {
		// Read once into a local, so a reset or enqueue on another thread during the wait does not
		// change which task is waited on.
		ImageUploadTask task = uploadTask;
		try {
			return task != null ? task.get() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static void setCallback(ResponseCallback<Boolean> cb) {
		callback = cb;
	}

	/** Forgets a finished upload; one still running carries on. */
	public static synchronized void reset() {
		if (!isBusy()) {
			uploadTask = null;
		}
	}

	/** Drops the edited item and stops any upload. */
	public static synchronized void clear(Context context) {
		clipboardItem = null;
		cancelUpload();
	}

	private static void cancelUpload() {
		if (uploadTask != null) {
			// true lets the running task's thread be interrupted.
			uploadTask.cancel(true);
			uploadTask = null;
		}
	}
}
