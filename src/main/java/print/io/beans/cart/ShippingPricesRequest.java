package print.io.beans.cart;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body for the shipping prices of a cart: {"PostalCode", "CountryCode", "State",
 * "CurrencyCode", "LanguageCode", "Items": [{"Sku", "Quantity"}]}.
 */
public class ShippingPricesRequest {
	private String postalCode;
	private String countryCode;
	private String state;
	private String currencyCode;
	private String languageCode;
	private List<SkuQuantityPair> items;

	public ShippingPricesRequest(String postalCode, String countryCode, String state, String currencyCode,
			String languageCode, List<SkuQuantityPair> items) {
		this.postalCode = postalCode;
		this.countryCode = countryCode;
		this.state = state;
		this.currencyCode = currencyCode;
		this.languageCode = languageCode;
		this.items = items;
	}

	public JSONObject toJson() {
		try {
			JSONArray arr = new JSONArray();
			for (SkuQuantityPair item : items) {
				arr.put(item.toJson());
			}
			return new JSONObject().put("PostalCode", postalCode).put("CountryCode", countryCode).put("State", state)
					.put("CurrencyCode", currencyCode).put("LanguageCode", languageCode).put("Items", arr);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
