package print.io.beans.cart;

import android.os.Parcel;

import java.util.ArrayList;

import unnamed.AppException;
import unnamed.JsonMapper;
import unnamed.StringUtils;

/**
 * The cart: its items in order and the coupon discount. Saved as a Parcel (PIOCart.bin); older
 * versions kept it as JSON in the preferences, which the String constructor still reads.
 */
public class ShoppingCart {
	private ArrayList<CartItem> items = new ArrayList<CartItem>();
	private double discountAmount;

	public ShoppingCart() {
	}

	/**
	 * Reads what writeToParcel wrote; bad data throws.
	 */
	public ShoppingCart(Parcel in) {
		items = in.createTypedArrayList(CartItem.CREATOR);
		discountAmount = in.readDouble();
	}

	/**
	 * Reads the JSON form (JsonMapper, by field name). Empty or unreadable text gives an empty
	 * cart.
	 */
	public ShoppingCart(String json) {
		if (StringUtils.isEmpty(json)) {
			return;
		}
		try {
			ShoppingCart saved = new JsonMapper().fromJson(json, ShoppingCart.class);
			if (saved != null && saved.items != null) {
				items = saved.items;
				discountAmount = saved.discountAmount;
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(items);
		dest.writeDouble(discountAmount);
	}

	public ArrayList<CartItem> getItems() {
		return items;
	}

	public void addItem(CartItem item) {
		items.add(item);
	}

	public void addItem(CartItem item, int position) {
		items.add(position, item);
	}

	public CartItem removeItem(int position) {
		return items.remove(position);
	}

	public void removeItem(CartItem item) {
		items.remove(item);
	}

	public void removeAllItems() {
		items.clear();
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}

	/**
	 * Sum of unit price times quantity over all items, less the discount.
	 */
	public double getTotalWithDiscount() {
		double total = 0;
		for (CartItem item : items) {
			total += item.getPrice() * item.getQuantity();
		}
		return total - discountAmount;
	}
}
