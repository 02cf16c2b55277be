package print.io.beans.cart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cart line in a shipping prices request: {"Sku", "Quantity"}.
 */
public class SkuQuantityPair {
	private String sku;
	private int quantity;

	public SkuQuantityPair(String sku, int quantity) {
		this.sku = sku;
		this.quantity = quantity;
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("Sku", sku).put("Quantity", quantity);
	}
}
