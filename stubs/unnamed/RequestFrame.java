// Stand-in for the frame protocol's request frame that ServerListener hears of; compiles only.
package unnamed;

public class RequestFrame {
}
