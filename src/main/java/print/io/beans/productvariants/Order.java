package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order, or an order to price: the request body of a price estimate and of placing an order.
 */
public class Order {
	private Address shipToAddress;
	private Address billingAddress;
	private ArrayList<OrderItem> items;
	private Payment payment;
	private String source;
	private boolean isGift;
	private String giftMessage;
	private String couponCode;

	public Order(Address shipToAddress, Address billingAddress, ArrayList<OrderItem> items, Payment payment,
			String source, boolean isGift, String giftMessage, String couponCode) {
		this.shipToAddress = shipToAddress;
		this.billingAddress = billingAddress;
		this.items = items;
		this.payment = payment;
		this.source = source;
		this.isGift = isGift;
		this.giftMessage = giftMessage;
		this.couponCode = couponCode;
	}

	public JSONObject toJson() {
		try {
			JSONArray arr = new JSONArray();
			for (OrderItem item : items) {
				arr.put(item.toJson());
			}
			return new JSONObject().put("ShipToAddress", shipToAddress != null ? shipToAddress.toJson() : null)
					.put("BillingAddress", billingAddress != null ? billingAddress.toJson() : null).put("Items", arr)
					.put("Payment", payment != null ? payment.toJson() : null).put("Source", source)
					.put("IsGift", isGift).put("GiftMessage", giftMessage).put("CouponCode", couponCode);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
