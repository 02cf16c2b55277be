/*
 * Holds named child Elements in an ElementTreeMap; a null value is stored as NullElement.INSTANCE,
 * and equals and hashCode depend only on the map contents.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

public final class ElementMap extends Element {
	
	private final ElementTreeMap<String, Element> elements;
	
	public ElementMap() {
		elements = new ElementTreeMap<String, Element>();
	}

	public ElementArray getElement(String memberName) {
		// Gives null for an absent name and throws ClassCastException when the member holds some
		// other Element type.
		return (ElementArray)elements.get(memberName);
	}

	public void putElement(String memberName, Element element) {
		if (element == null) {
			element = NullElement.INSTANCE;
		}
		elements.put(memberName, element);
	}

	public ElementMap getElementMap(String name) {
		// Same cast rule as getElement: null when absent, ClassCastException when the member is
		// not an ElementMap.
		return (ElementMap)elements.get(name);
	}

	@Override
	public boolean equals(Object obj) {
		return (obj == this) || ((obj instanceof ElementMap) && ((ElementMap)obj).elements.equals(elements));
	}
	
	@Override
	public int hashCode() {
		return elements.hashCode();
	}

	public Set<Map.Entry<String, Element>> entries() {
		return elements.entrySet();
	}
	
}
