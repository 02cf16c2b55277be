/*
 * Parses a product's variants and options into two lists, kept in JSON array order. A missing
 * array leaves its list empty.
 */
package print.io.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;

/**
 * The variants of one product and its options with all their values:
 * {"ProductVariants": [ProductVariant], "ProductOptions": [ProductOption]}.
 */
public class ProductVariants {
	private ArrayList<ProductVariant> productVariants = new ArrayList<ProductVariant>();
	private ArrayList<ProductOption> productOptions = new ArrayList<ProductOption>();

	public ProductVariants(JSONObject j) {
		JSONArray arr = j.optJSONArray("ProductVariants");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			// optJSONObject yields null for an element that is not an object, and that null is
			// passed straight to the ProductVariant constructor. ProductOption elements below are
			// handled the same way.
			productVariants.add(new ProductVariant(arr.optJSONObject(i)));
		}
		arr = j.optJSONArray("ProductOptions");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			productOptions.add(new ProductOption(arr.optJSONObject(i)));
		}
	}

	/**
	 * Both getters return the live lists, not copies.
	 */
	public ArrayList<ProductVariant> getProductVariants() {
		return productVariants;
	}

	public ArrayList<ProductOption> getProductOptions() {
		return productOptions;
	}
}
