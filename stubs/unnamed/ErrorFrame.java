// Stand-in for the frame protocol's error frame that ServerListener hears of; compiles only.
package unnamed;

public class ErrorFrame {
}
