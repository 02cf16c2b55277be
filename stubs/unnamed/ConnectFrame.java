// Stand-in for the frame protocol's connect frame that ServerListener hears of; compiles only.
package unnamed;

public class ConnectFrame {
}
