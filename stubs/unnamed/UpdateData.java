// Stand-in for the data Updater.update receives; compiles only.
package unnamed;

public class UpdateData {
}
