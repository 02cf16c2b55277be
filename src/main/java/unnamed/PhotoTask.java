/*
 * Holds the photo, the host and a cancel flag. setHost both wires the host and calls start, so
 * subclasses can use the host from start onward.
 */
package unnamed;

import print.io.beans.GenericPhoto;

/**
 * One photo's fetch into the local cache, run by PhotoUploadQueue. It starts once the queue hands
 * it its host, and reports back through that host.
 */
public abstract class PhotoTask {
	protected final GenericPhoto photo;
	protected PhotoUploadQueue.TaskHost host;
	/**
	 * Volatile, so that a cancel made on one thread is seen by the task's own thread.
	 */
	protected volatile boolean cancelled;

	public PhotoTask(GenericPhoto photo) {
		this.photo = photo;
	}

	public GenericPhoto getPhoto() {
		return photo;
	}

	public void setHost(PhotoUploadQueue.TaskHost host) {
		this.host = host;
		start();
	}

	protected abstract void start();

	// A cancelled task stops at its next check and reports nothing.
	public void cancel() {
		cancelled = true;
	}
}
