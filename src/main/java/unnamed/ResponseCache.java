/*
 * Hands out KeyedValue slots over one shared map, each named by a fixed prefix and an id; clear
 * empties every slot at once.
 */
package unnamed;

import java.util.HashMap;

/**
 * Slots of the shared response cache. Keys hold the ids only: the cache is cleared when the
 * country or currency changes.
 */
public class ResponseCache {

	private final HashMap<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

	public void clear() {
		entries.clear();
	}

	public KeyedValue allProducts() {
		return new KeyedValue(entries, "products");
	}

	public KeyedValue productVariants(int productId) {
		// Product 12 gets the key "variants/12", which is distinct from "shipestimate/12" for the
		// same product.
		return new KeyedValue(entries, "variants/" + productId);
	}

	public KeyedValue productBuildInfo(String sku) {
		return new KeyedValue(entries, "buildinfo/" + sku);
	}

	public KeyedValue shipPriceEstimate(int productId) {
		return new KeyedValue(entries, "shipestimate/" + productId);
	}

	public KeyedValue allCountries() {
		return new KeyedValue(entries, "countries");
	}

	public KeyedValue allCurrencies() {
		return new KeyedValue(entries, "currencies");
	}
}
