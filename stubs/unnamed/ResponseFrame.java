// Stand-in for the frame protocol's response frame that ServerListener hears of; compiles only.
package unnamed;

public class ResponseFrame {
}
