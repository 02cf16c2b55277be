/*
 * Base type that every request callback extends; RequestCallback turns its one call into result,
 * failure or no-connection hooks.
 */
package unnamed;

/**
 * Generic answer of a request: completed (the server answered), success (the answer is usable),
 * code (HTTP status, or -1 when there is none) and the parsed result.
 */
public abstract class ResponseCallback<T> {

	public abstract void onResponse(boolean completed, boolean success, int code, T result);
}
