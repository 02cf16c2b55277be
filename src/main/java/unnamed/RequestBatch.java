/*
 * Base for a group of requests: members hand in their requests through add and report back through
 * answered, while execute, isRunning and cancel drive the group.
 */
package unnamed;

/**
 * Runs requests together. A request callback given this batch joins it instead of starting
 * its request at once.
 */
public abstract class RequestBatch {

	public RequestBatch getBatch() {
		return this;
	}

	public abstract void execute();

	public abstract boolean isRunning();

	public abstract void cancel();

	/** Takes a member's request; it runs when the batch runs. */
	abstract void add(Runnable request);

	/** A member's hooks have run (on the UI thread). */
	abstract void answered(boolean success);
}
