// Stand-in for the frame protocol's pong frame that ServerListener hears of; compiles only.
package unnamed;

public class PongFrame {
}
