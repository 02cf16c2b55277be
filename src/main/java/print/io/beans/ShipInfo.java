/*
 * Holds a shipping recipient's name, contact details and postal address, together with the chosen
 * shipping option, its price and an order total. It is carried between Android components as a
 * Parcel. getAddressInfo and setAddressInfo convert the address part to and from an Address. The
 * shipping fields are set separately through their setters and never pass through Address.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import print.io.beans.productvariants.Address;

public class ShipInfo implements Parcelable {

	private String firstName;
	private String lastName;
	private String email;
	private String state;
	private String countryCode;
	private String zipCode;
	private String city;
	private String address1;
	private String address2;
	private boolean isBusinessAddress;
	private String areaNum;
	private String telephoneNum;

	private int shippingOptionId;
	private double shippingPrice;
	/**
	 * The total is kept as text, unlike shippingPrice, which is a double.
	 */
	private String total;

	public ShipInfo() {

	}

	/**
	 * Leaves countryCode null and the shipping option, price and total at their defaults. The
	 * country code can be set later through setCountryCode or setAddressInfo, and the shipping
	 * values through their own setters.
	 */
	public ShipInfo(String firstName, String lastName, String email, String state, String zipCode, String city,
					String address1, String address2, boolean isBusinessAddress, String areaNum, String telephoneNum) {

		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.state = state;
		this.zipCode = zipCode;
		this.city = city;
		this.address1 = address1;
		this.address2 = address2;
		this.isBusinessAddress = isBusinessAddress;
		this.areaNum = areaNum;
		this.telephoneNum = telephoneNum;
	}

	/**
	 * Reads all fifteen values in the order writeToParcel writes them. The business flag comes
	 * from one byte where 1 means true.
	 */
	private ShipInfo(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
		state = in.readString();
		countryCode = in.readString();
		zipCode = in.readString();
		city = in.readString();
		address1 = in.readString();
		address2 = in.readString();
		isBusinessAddress = in.readByte() == 1;
		areaNum = in.readString();
		telephoneNum = in.readString();

		shippingOptionId = in.readInt();
		shippingPrice = in.readDouble();
		total = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	/**
	 * Builds a new Address on each call, so changing the returned object does not change this one.
	 * zipCode is passed as the postal code, and areaNum and the shipping fields are not included.
	 */
	public Address getAddressInfo() {
		return new Address(firstName, lastName, address1, address2, city, state, countryCode, zipCode, isBusinessAddress,
						   telephoneNum, email);
	}

	public String getAreaNum() {
		return areaNum;
	}

	public String getCity() {
		return city;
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

	public int getShippingOptionId() {
		return shippingOptionId;
	}

	public double getShippingPrice() {
		return shippingPrice;
	}

	public String getState() {
		return state;
	}

	public String getTelephoneNum() {
		return telephoneNum;
	}

	public String getTotal() {
		return total;
	}

	public String getZipCode() {
		return zipCode;
	}

	public boolean isBusinessAddress() {
		return isBusinessAddress;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	/**
	 * Overwrites every address and contact field from the Address, nulls included, and clears
	 * areaNum to an empty string. The phone goes to telephoneNum, the postal code to zipCode, and
	 * the two lines to address1 and address2. shippingOptionId, shippingPrice and total are kept
	 * as they were.
	 */
	public void setAddressInfo(Address addressInfo) {
		this.firstName = addressInfo.getFirstName();
		this.lastName = addressInfo.getLastName();
		this.email = addressInfo.getEmail();
		this.state = addressInfo.getState();
		this.countryCode = addressInfo.getCountryCode();
		this.zipCode = addressInfo.getPostalCode();
		this.city = addressInfo.getCity();
		this.address1 = addressInfo.getLine1();
		this.address2 = addressInfo.getLine2();
		this.isBusinessAddress = addressInfo.isBusinessAddress();
		this.areaNum = "";
		this.telephoneNum = addressInfo.getPhone();
	}

	public void setAreaNum(String areaNum) {
		this.areaNum = areaNum;
	}

	public void setBusinessAddress(boolean isBusinessAddress) {
		this.isBusinessAddress = isBusinessAddress;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setShippingOptionId(int shippingOptionId) {
		this.shippingOptionId = shippingOptionId;
	}

	public void setShippingPrice(double shippingPrice) {
		this.shippingPrice = shippingPrice;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTelephoneNum(String telephoneNum) {
		this.telephoneNum = telephoneNum;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
		dest.writeString(state);
		dest.writeString(countryCode);
		dest.writeString(zipCode);
		dest.writeString(city);
		dest.writeString(address1);
		dest.writeString(address2);
		// The boolean travels as a single byte, 1 or 0.
		dest.writeByte((byte) (isBusinessAddress ? 1 : 0));
		dest.writeString(areaNum);
		dest.writeString(telephoneNum);

		// The shipping option, price and total come last, after the address fields, and must stay
		// in this order to match the Parcel constructor.
		dest.writeInt(shippingOptionId);
		dest.writeDouble(shippingPrice);
		dest.writeString(total);
	}

	public static final Parcelable.Creator<ShipInfo> CREATOR = new Parcelable.Creator<ShipInfo>() {
		public ShipInfo createFromParcel(Parcel in) {
			return new ShipInfo(in);
		}

		public ShipInfo[] newArray(int size) {
			return new ShipInfo[size];
		}
	};
}
