/*
 * Holds one product's shipping estimate, parsed once in the constructor and then only read through
 * the getters.
 */
package print.io.beans.productvariants;

import org.json.JSONObject;

/**
 * Cheapest shipping for a product: {"EstShipDays": int, "MinPrice": price}. MinPrice may be
 * absent, and getMinPrice then returns null.
 */
public class ShipPriceEstimate {
	private int estShipDays;
	private PriceInfo minPrice;

	public ShipPriceEstimate(JSONObject j) {
		// A missing EstShipDays reads as 0.
		estShipDays = j.optInt("EstShipDays");
		JSONObject price = j.optJSONObject("MinPrice");
		if (price != null) {
			minPrice = new PriceInfo(price);
		}
	}

	public int getEstShipDays() {
		return estShipDays;
	}

	public PriceInfo getMinPrice() {
		return minPrice;
	}
}
