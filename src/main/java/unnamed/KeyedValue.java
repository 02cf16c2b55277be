/*
 * Binds one key to a shared map of cache entries, so a caller reads, writes and checks a single
 * slot.
 */
package unnamed;

import java.util.HashMap;

public class KeyedValue {

    private final String key;
    private final HashMap<String, CacheEntry> store;

    public KeyedValue(HashMap<String, CacheEntry> values, String key) {
        this.store = values;
        this.key = key;
    }

    public Object getValue() {
        // An entry must exist for the key, or this throws NullPointerException; validity is not
        // checked here.
        return store.get(key).getValue();
    }

    public void setValue(Object value) {
        store.put(key, new CacheEntry(value));
    }

    public boolean hasValue() {
        CacheEntry entry = store.get(key);
        return entry != null && entry.isValid();
    }
}
