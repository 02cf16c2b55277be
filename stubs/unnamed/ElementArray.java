// Stand-in for the JSON tree's array element ElementMap hands out; compiles only.
package unnamed;

public class ElementArray extends Element {
}
