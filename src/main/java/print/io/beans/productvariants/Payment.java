package print.io.beans.productvariants;

import org.json.JSONObject;

/**
 * Payment part of an order, kept as given: {"CurrencyCode", ...} plus whatever the payment method
 * adds.
 */
public class Payment {
	private JSONObject json;

	public Payment(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJson() {
		return json;
	}
}
