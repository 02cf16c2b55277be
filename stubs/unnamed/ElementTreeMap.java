// Stand-in for the JSON tree's member map ElementMap keeps; compiles only.
package unnamed;

import java.util.TreeMap;

public class ElementTreeMap<K, V> extends TreeMap<K, V> {
}
