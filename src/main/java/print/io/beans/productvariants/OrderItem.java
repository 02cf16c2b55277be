package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an order: quantity, variant SKU, ship method id (-1 for the default) and the print
 * images (null for a price estimate).
 */
public class OrderItem {
	private int quantity;
	private String sku;
	private int shipMethodId;
	private ArrayList<Image> images;

	public OrderItem(int quantity, String sku, int shipMethodId, ArrayList<Image> images) {
		this.quantity = quantity;
		this.sku = sku;
		this.shipMethodId = shipMethodId;
		this.images = images;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getSku() {
		return sku;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	JSONObject toJson() throws JSONException {
		JSONObject j = new JSONObject().put("Quantity", quantity).put("Sku", sku).put("ShipMethodId", shipMethodId);
		if (images != null) {
			JSONArray arr = new JSONArray();
			for (Image image : images) {
				arr.put(image.toJson());
			}
			j.put("Images", arr);
		}
		return j;
	}
}
