// Stand-in for the frame protocol's server that ServerListener registers with; compiles only.
package unnamed;

public interface ServerInterface {

	void addListener(ServerListener listener);

	void removeListener(ServerListener listener);
}
