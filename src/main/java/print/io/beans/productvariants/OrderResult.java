package print.io.beans.productvariants;

import org.json.JSONObject;

/**
 * Reply to placing an order: {"OrderNumber"}.
 */
public class OrderResult {
	private String orderNumber;

	public OrderResult(JSONObject j) {
		orderNumber = j.optString("OrderNumber");
	}

	public String getOrderNumber() {
		return orderNumber;
	}
}
