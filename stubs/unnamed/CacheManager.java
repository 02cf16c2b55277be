// Stand-in for the cache manager CacheFlushRunnable flushes; compiles only.
package unnamed;

public class CacheManager {

	static final CacheManager instance = new CacheManager();

	void flush() {
	}
}
