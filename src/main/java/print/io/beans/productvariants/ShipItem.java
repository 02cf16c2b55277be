/*
 * Parses one shipment object into a list of SKU strings and a list of ShipOption beans, and writes
 * them back out through toJson. ShippingPricesResponse builds each ShipItem from its "Result"
 * array and calls toJson when it rebuilds its JSON, so edits made through the returned lists show
 * up in that output.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shipment: the SKUs shipped together and the ways to ship them: {"Skus": [text],
 * "ShipOptions": [ShipOption]}. Both lists are mutable.
 */
public class ShipItem {
	private List<String> skus = new ArrayList<String>();
	private List<ShipOption> shipOptions = new ArrayList<ShipOption>();

	public ShipItem(JSONObject j) {
		JSONArray arr = j.optJSONArray("Skus");
		// A missing Skus or ShipOptions key leaves its list empty instead of throwing; optString
		// turns each array entry into text.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			skus.add(arr.optString(i));
		}
		arr = j.optJSONArray("ShipOptions");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			shipOptions.add(new ShipOption(arr.optJSONObject(i)));
		}
	}

	public List<String> getSkus() {
		return skus;
	}

	public List<ShipOption> getShipOptions() {
		return shipOptions;
	}

	JSONObject toJson() throws JSONException {
		JSONArray options = new JSONArray();
		for (ShipOption option : shipOptions) {
			options.put(option.toJson());
		}
		return new JSONObject().put("Skus", new JSONArray(skus)).put("ShipOptions", options);
	}
}
