/*
 * Base class for objects told about frames sent and received through a ServerInterface. Subclasses
 * must handle message, request and response frames in both directions. The other frame kinds have
 * empty defaults that a subclass can override. The overload called is chosen at compile time by
 * the declared type of the frame.
 */
package unnamed;

public abstract class ServerListener {

	private ServerInterface serverInterface;

	public ServerListener(ServerInterface serverInterface) {
		// The check makes a missing interface fail at construction rather than later in register
		// or unregister.
		if (serverInterface == null) {
			throw new NullPointerException("serverInterface should not be null");
		}
		this.serverInterface = serverInterface;
	}

	public abstract void onSent(final MessageFrame frame);

	public void onSent(ConnectFrame frame) {

	}

	public void onSent(PingFrame frame) {
	}

	public void onSent(PongFrame frame) {
	}

	public void onSent(ErrorFrame frame) {
	}

	public void onSent(final CloseFrame frame) {
	}

	public void onSent(final EventFrame frame) {
	}

	public abstract void onSent(final RequestFrame frame);

	public abstract void onSent(final ResponseFrame frame);

	public abstract void onReceived(MessageFrame frame);

	public void onReceived(final ConnectFrame frame) {
	}

	public void onReceived(final PingFrame frame) {
	}

	public void onReceived(final PongFrame frame) {
	}

	public void onReceived(final ErrorFrame frame) {
	}

	public void onReceived(final CloseFrame frame) {
	}

	public abstract void onReceived(RequestFrame frame);

	public void onReceived(final EventFrame frame) {

	}

	public abstract void onReceived(final ResponseFrame frame);

	/**
	 * Attaches this listener to the server interface.
	 */
	public void register() {
		serverInterface.addListener(this);
	}

	/**
	 * Detaches this listener from the server interface.
	 */
	public void unregister() {
		serverInterface.removeListener(this);
	}

}
