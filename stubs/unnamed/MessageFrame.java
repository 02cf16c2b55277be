// Stand-in for the frame protocol's message frame that ServerListener hears of; compiles only.
package unnamed;

public class MessageFrame {
}
