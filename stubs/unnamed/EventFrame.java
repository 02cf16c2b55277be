// Stand-in for the frame protocol's event frame that ServerListener hears of; compiles only.
package unnamed;

public class EventFrame {
}
