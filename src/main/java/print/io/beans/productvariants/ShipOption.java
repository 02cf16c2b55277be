/*
 * Reads one shipping option from JSON into fields, with missing numbers defaulting to 0, and
 * writes the same keys back in toJson for ShipItem. A Price object is parsed into ShipPrice only
 * when present; otherwise price stays null and getPrice returns null.
 */
package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One way to ship a shipment: {"Id", "Name", "MethodType" ("Standard" ...), "DaysToDelivery",
 * "Price"}.
 */
public class ShipOption {
	private int id;
	private String name;
	private String methodType;
	private int daysToDelivery;
	private ShipPrice price;

	public ShipOption(JSONObject j) {
		id = j.optInt("Id");
		name = j.optString("Name");
		methodType = j.optString("MethodType");
		daysToDelivery = j.optInt("DaysToDelivery");
		JSONObject p = j.optJSONObject("Price");
		if (p != null) {
			price = new ShipPrice(p);
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMethodType() {
		return methodType;
	}

	public int getDaysToDelivery() {
		return daysToDelivery;
	}

	public ShipPrice getPrice() {
		return price;
	}

	JSONObject toJson() throws JSONException {
		// JSONObject.put with a null value removes the key, so an option read without Price is
		// written back without it too.
		return new JSONObject().put("Id", id).put("Name", name).put("MethodType", methodType)
				.put("DaysToDelivery", daysToDelivery).put("Price", price != null ? price.toJson() : null);
	}
}
