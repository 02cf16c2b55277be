/*
 * A checked exception that carries only a message and keeps no cause.
 */
package print.io;

/**
 * Thrown by PIO.start when the host's setup is incomplete.
 */
public class PIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public PIOException(String message) {
		super(message);
	}
}
