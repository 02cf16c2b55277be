// Stand-in for the frame protocol's ping frame that ServerListener hears of; compiles only.
package unnamed;

public class PingFrame {
}
