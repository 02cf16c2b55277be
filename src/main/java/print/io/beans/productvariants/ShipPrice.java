/*
 * Adds nothing to PriceInfo; the separate type marks a price that belongs to a ShipOption.
 */
package print.io.beans.productvariants;

import org.json.JSONObject;

/**
 * Price of one ship option, in the same shape as PriceInfo.
 */
public class ShipPrice extends PriceInfo {

	public ShipPrice(JSONObject j) {
		super(j);
	}
}
