/*
 * Callback that a retry dialog calls with the user's choice.
 */
package unnamed;

/**
 * Answer of a TryAgainDialog: try the failed step again, or give up.
 */
public interface TryAgainListener {
	void onTryAgain();

	void onCancelled();
}
