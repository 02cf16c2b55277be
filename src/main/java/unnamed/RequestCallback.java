/*
 * Holds the batch, activity and cache slot, all set before the call. Both isCached and a live
 * response end in deliver, which posts the outcome to the activity's UI thread.
 */
package unnamed;

import print.io.ActivitySideMenu;

/**
 * Callback of a RestRequests call: serves a cached answer or starts (or hands its batch) the
 * request, stores a good answer in the cache and delivers it on the UI thread.
 */
public abstract class RequestCallback<T> extends ResponseCallback<T> {

	private RequestBatch batch;
	private ActivitySideMenu activity;
	private KeyedValue cacheEntry;

	public abstract void onResult(T result);

	/** The server answered with an error. */
	public void onFailure() {
	}

	/** The server could not be reached. */
	public void onNoConnection() {
		onFailure();
	}

	public void setBatch(RequestBatch batch) {
		this.batch = batch;
	}

	public void setActivity(ActivitySideMenu activity) {
		this.activity = activity;
	}

	public void setCacheEntry(KeyedValue cacheEntry) {
		this.cacheEntry = cacheEntry;
	}

	/**
	 * True when the slot holds a valid answer; that answer is then delivered without a request.
	 */
	@SuppressWarnings("unchecked")
	public boolean isCached() {
		if (cacheEntry == null || !cacheEntry.hasValue()) {
			return false;
		}
		final T value = (T) cacheEntry.getValue();
		// The cached answer still goes through setRequest, so it joins a batch the same way a live
		// request does. It is delivered with store off, so the slot is not rewritten.
		setRequest(new Runnable() {
			@Override
			public void run() {
				deliver(true, true, value, false);
			}
		});
		return true;
	}

	public void setRequest(Runnable request) {
		if (batch != null) {
			batch.add(request);
		} else {
			AppUtils.startThread(request);
		}
	}

	@Override
	public void onResponse(boolean completed, boolean success, int code, T result) {
		deliver(completed, success, result, true);
	}

	private void deliver(final boolean completed, final boolean success, final T result, final boolean store) {
		// The activity must be set before any answer arrives, since delivery posts to it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The cache is written before the batch check, so a good answer is kept even when
				// its batch was cancelled.
				if (store && completed && success && cacheEntry != null) {
					cacheEntry.setValue(result);
				}
				// a cancelled or failed batch delivers nothing more
				if (batch != null && !batch.isRunning()) {
					return;
				}
				// An answered, usable result calls onResult. An answered but unusable one calls
				// onFailure. No answer calls onNoConnection, which falls back to onFailure unless
				// it is overridden.
				if (completed && success) {
					onResult(result);
				} else if (completed) {
					onFailure();
				} else {
					onNoConnection();
				}
				if (batch != null) {
					batch.answered(completed && success);
				}
			}
		});
	}
}
