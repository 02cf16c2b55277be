// Stand-in for the JSON tree's element base that ElementMap extends; compiles only.
package unnamed;

public abstract class Element {
}
