/*
 * Checked exception thrown with a message, a cause, or both; every constructor passes its
 * arguments straight to Exception.
 */
package unnamed;

/**
 * Checked base of the SDK's own exceptions.
 */
public class AppBaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppBaseException(String detailMessage) {
		super(detailMessage);
	}

	public AppBaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AppBaseException(Throwable throwable) {
		super(throwable);
	}
}
