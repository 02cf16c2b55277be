/*
 * Final exception type that adds nothing to AppBaseException; its three constructors hand a
 * message, a cause or both straight to it.
 */
package unnamed;

public final class AppException extends AppBaseException {

	/** Used for serialization. */
	private static final long serialVersionUID = 1L;

	public AppException(String detailMessage) {
		super(detailMessage);
	}

	public AppException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AppException(Throwable throwable) {
		super(throwable);
	}

}
