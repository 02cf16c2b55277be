/*
 * Flushes the shared CacheManager.instance when run, so the flush can be handed to a thread.
 */
package unnamed;

final class CacheFlushRunnable implements Runnable {
	@Override
	public final void run() {
		CacheManager.instance.flush();
	}
}
