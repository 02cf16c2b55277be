// Stand-in for the frame protocol's close frame that ServerListener hears of; compiles only.
package unnamed;

public class CloseFrame {
}
