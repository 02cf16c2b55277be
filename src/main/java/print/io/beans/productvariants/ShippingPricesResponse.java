/*
 * Parses the cart's shipping answer into a mutable list of ShipItem and rebuilds equivalent JSON
 * on demand. getJson walks the list as it is at that moment, calling each ShipItem.toJson, which
 * in turn calls ShipOption.toJson.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shipments of a cart: {"Result": [ShipItem]}. getJson writes the current state back in the
 * same shape, so options filtered out of the lists stay out when it is handed on.
 */
public class ShippingPricesResponse {
	private List<ShipItem> result = new ArrayList<ShipItem>();

	public ShippingPricesResponse(JSONObject j) {
		JSONArray arr = j.optJSONArray("Result");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			result.add(new ShipItem(arr.optJSONObject(i)));
		}
	}

	public List<ShipItem> getResult() {
		return result;
	}

	/**
	 * JSONException is wrapped in an unchecked IllegalStateException so callers need no try block;
	 * a missing Result array in the input gives an empty list here and an empty array in the
	 * output.
	 */
	public JSONObject getJson() {
		JSONArray items = new JSONArray();
		try {
			for (ShipItem item : result) {
				items.put(item.toJson());
			}
			return new JSONObject().put("Result", items);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
