/*
 * Stores a value with its creation time; isValid compares the elapsed wall-clock time with
 * LIFETIME.
 */
package unnamed;

/**
 * A cached response; it expires after a while so the catalogue is fetched again.
 */
public class CacheEntry {

	/**
	 * 30 * 60 * 1000 ms is 30 minutes.
	 */
	private static final long LIFETIME = 30 * 60 * 1000;

	private final Object value;
	private final long created = System.currentTimeMillis();

	public CacheEntry(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean isValid() {
		return System.currentTimeMillis() - created < LIFETIME;
	}
}
