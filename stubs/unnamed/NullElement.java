// Stand-in for the JSON tree's null element ElementMap stores for null; compiles only.
package unnamed;

public class NullElement extends Element {

	public static final NullElement INSTANCE = new NullElement();
}
