package print.io.beans.productvariants;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;

/**
 * A shipping address, in the order body as {"FirstName", "LastName", "Line1", "Line2", "City",
 * "State", "CountryCode", "PostalCode", "IsBusiness", "Phone", "Email"}. The user's addresses
 * are kept on the device in that form, in list order.
 */
public class Address {
	private static final String PREF_ADDRESSES = "shipping_addresses";

	private String firstName;
	private String lastName;
	private String line1;
	private String line2;
	private String city;
	private String state;
	private String countryCode;
	private String postalCode;
	private boolean isBusinessAddress;
	private String phone;
	private String email;

	public Address(String firstName, String lastName, String line1, String line2, String city, String state,
			String countryCode, String postalCode, boolean isBusinessAddress, String phone, String email) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.line1 = line1;
		this.line2 = line2;
		this.city = city;
		this.state = state;
		this.countryCode = countryCode;
		this.postalCode = postalCode;
		this.isBusinessAddress = isBusinessAddress;
		this.phone = phone;
		this.email = email;
	}

	/**
	 * Missing keys read as "" (false for IsBusiness), e.g. an address that only carries a country.
	 */
	public Address(JSONObject j) {
		this(j.optString("FirstName"), j.optString("LastName"), j.optString("Line1"), j.optString("Line2"),
				j.optString("City"), j.optString("State"), j.optString("CountryCode"), j.optString("PostalCode"),
				j.optBoolean("IsBusiness"), j.optString("Phone"), j.optString("Email"));
	}

	public JSONObject toJson() {
		try {
			return new JSONObject().put("FirstName", firstName).put("LastName", lastName).put("Line1", line1)
					.put("Line2", line2).put("City", city).put("State", state).put("CountryCode", countryCode)
					.put("PostalCode", postalCode).put("IsBusiness", isBusinessAddress).put("Phone", phone)
					.put("Email", email);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The saved addresses in the order they were saved; empty when none are saved.
	 */
	public static List<Address> loadAddresses(Context context) {
		List<Address> addresses = new ArrayList<Address>();
		try {
			JSONArray arr = new JSONArray(AppUtils.getPrefs(context).getString(PREF_ADDRESSES, "[]"));
			for (int i = 0; i < arr.length(); i++) {
				addresses.add(new Address(arr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addresses;
	}

	/**
	 * Replaces the saved addresses with this list, keeping its order.
	 */
	public static void saveAddresses(Context context, List<Address> addresses) {
		JSONArray arr = new JSONArray();
		for (Address address : addresses) {
			arr.put(address.toJson());
		}
		AppUtils.getPrefs(context).edit().putString(PREF_ADDRESSES, arr.toString()).commit();
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLine1() {
		return line1;
	}

	public String getLine2() {
		return line2;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public boolean isBusinessAddress() {
		return isBusinessAddress;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}
}
