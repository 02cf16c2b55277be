/*
 * A final local holding this box can be filled from inside an anonymous callback.
 */
package unnamed;

/**
 * Carries a value out of a callback to the thread that waits for it.
 */
public class ResultHolder<T> {

	public T value;
}
