/*
 * Reads one number from JSON. A missing or non-numeric "Price" yields 0 instead of an exception.
 */
package print.io.beans;

import org.json.JSONObject;

/**
 * An amount converted to another currency: {"Price"}.
 */
public class ConvertedCurrency {
	private double price;

	public ConvertedCurrency(JSONObject j) {
		price = j.optDouble("Price", 0);
	}

	public double getPrice() {
		return price;
	}
}
