/*
 * Tracks outstanding requests in pending. add increments it and either starts the request or
 * queues it until execute; answered decrements it. finish posts the outcome to the UI thread and
 * is guarded by running. The first finish to run after execute delivers, and any later one, or one
 * after cancel, does nothing.
 */
package unnamed;

import java.util.ArrayList;

import print.io.ActivitySideMenu;

/**
 * Runs its members' requests together and reports once on the UI thread: onSuccess when every
 * member has answered (also members joined from inside another member's hook), onFailure at the
 * first failed one. Progress is shown while it runs; after cancel nothing is delivered.
 */
public abstract class BatchFetchCallback extends RequestBatch {

	private final ActivitySideMenu activity;
	private final ArrayList<Runnable> queued = new ArrayList<Runnable>();
	private int pending;
	private boolean running;

	public BatchFetchCallback(ActivitySideMenu activity) {
		this.activity = activity;
	}

	public abstract void onSuccess();

	public abstract void onFailure();

	@Override
	public void execute() {
		activity.showProgressAsync();
		synchronized (this) {
			running = true;
			for (Runnable request : queued) {
				AppUtils.startThread(request);
			}
			queued.clear();
			if (pending > 0) {
				return;
			}
		}
		// An empty batch succeeds at once.
		finish(true);
	}

	@Override
	public synchronized boolean isRunning() {
		return running;
	}

	@Override
	public void cancel() {
		synchronized (this) {
			if (!running) {
				return;
			}
			running = false;
		}
		activity.dismissProgressAsync();
	}

	@Override
	synchronized void add(Runnable request) {
		pending++;
		if (running) {
			AppUtils.startThread(request);
		} else {
			queued.add(request);
		}
	}

	@Override
	void answered(boolean success) {
		synchronized (this) {
			pending--;
			// A failure finishes the batch immediately, even with other requests still out. A
			// success finishes it only when it was the last answer.
			if (success && pending > 0) {
				return;
			}
		}
		finish(success);
	}

	private void finish(final boolean success) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked on the UI thread, so of several posted finishes only one gets through.
				synchronized (BatchFetchCallback.this) {
					if (!running) {
						return;
					}
					running = false;
				}
				activity.dismissProgressAsync();
				if (success) {
					onSuccess();
				} else {
					onFailure();
				}
			}
		});
	}
}
