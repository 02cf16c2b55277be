/*
 * Mutable holder that is filled through setters and handed to the host when an order completes. It
 * carries the total price and order id as strings, the shipped items and the destination address.
 * No field is checked or defaulted, so each getter returns null until its setter has run. The
 * nested ShippingInfo cannot change once built. It is an inner (non-static) class, so it is
 * created from a CallbackInfo instance, for example info.new ShippingInfo(...).
 */
package print.io.beans;

import java.util.List;

import print.io.beans.productvariants.ShipItem;

/**
 * What the host app is told of a finished order (PIOCallback.onOrderComplete).
 */
public class CallbackInfo {
	private String totalPrice;
	private String orderId;
	private List<ShipItem> items;
	private ShippingInfo shippingInfo;

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public List<ShipItem> getItems() {
		return items;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show
	 * through getItems.
	 */
	public void setItems(List<ShipItem> items) {
		this.items = items;
	}

	public ShippingInfo getShippingInfo() {
		return shippingInfo;
	}

	public void setShippingInfo(ShippingInfo shippingInfo) {
		this.shippingInfo = shippingInfo;
	}

	/** The address the order ships to. */
	public class ShippingInfo {
		private String city;
		private String countryName;
		private String countryCode;
		private String email;
		private String firstName;
		private String lastName;
		private String phone;
		private String state;
		private String address1;
		private String address2;
		private String zip;

		/**
		 * All eleven arguments are Strings in this exact order, city first and zip last. Two
		 * swapped arguments therefore compile without complaint and land in the wrong fields.
		 */
		public ShippingInfo(String city, String countryName, String countryCode, String email, String firstName,
				String lastName, String phone, String state, String address1, String address2, String zip) {
			this.city = city;
			this.countryName = countryName;
			this.countryCode = countryCode;
			this.email = email;
			this.firstName = firstName;
			this.lastName = lastName;
			this.phone = phone;
			this.state = state;
			this.address1 = address1;
			this.address2 = address2;
			this.zip = zip;
		}

		public String getCity() {
			return city;
		}

		public String getCountryName() {
			return countryName;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public String getEmail() {
			return email;
		}

		public String getFirstName() {
			return firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public String getPhone() {
			return phone;
		}

		public String getState() {
			return state;
		}

		public String getAddress1() {
			return address1;
		}

		public String getAddress2() {
			return address2;
		}

		public String getZip() {
			return zip;
		}
	}
}
