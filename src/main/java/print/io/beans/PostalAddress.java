/*
 * A plain address record with public fields that is passed between Android components as a Parcel
 * and rendered as one line of text by toString.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.StringUtils;

public class PostalAddress implements Parcelable {

	public String street;
	public String city;
	public String postalCode;
	public String state;
	public String country;
	public String formattedAddress;
	public int type;

	public PostalAddress() {
		super();
	}

	/**
	 * Reads the seven values in the same order writeToParcel writes them.
	 */
	private PostalAddress(Parcel in) {
		street = in.readString();
		city = in.readString();
		postalCode = in.readString();

		state = in.readString();
		country = in.readString();
		formattedAddress = in.readString();
		type = in.readInt();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Joins the non-empty parts with ", " and skips the empty ones. The postal code follows the
	 * city after a space and is dropped when the city is empty. Example: street "1 Main", city
	 * "Springfield", postalCode "12345" and country "US" give "1 Main, Springfield 12345, US".
	 * formattedAddress and type are never used here.
	 */
	@Override
	public String toString() {
		String str = "";
		if (StringUtils.isNotEmpty(street)) {
			str += street;
		}
		if (StringUtils.isNotEmpty(city)) {
			if (StringUtils.isNotEmpty(str)) {
				str += ", ";
			}
			str += city;
			if (StringUtils.isNotEmpty(postalCode)) {
				str += " " + postalCode;
			}
		}

		if (StringUtils.isNotEmpty(state)) {
			if (StringUtils.isNotEmpty(str)) {
				str += ", ";
			}
			str += state;
		}
		if (StringUtils.isNotEmpty(country)) {
			if (StringUtils.isNotEmpty(str)) {
				str += ", ";
			}
			str += country;
		}

		return str;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(street);
		dest.writeString(city);
		dest.writeString(postalCode);
		dest.writeString(state);
		dest.writeString(country);
		dest.writeString(formattedAddress);
		dest.writeInt(type);
	}

	public static final Creator<PostalAddress> CREATOR = new Creator<PostalAddress>() {
		@Override
		public PostalAddress createFromParcel(Parcel source) {
			return new PostalAddress(source);
		}

		@Override
		public PostalAddress[] newArray(int size) {
			return new PostalAddress[size];
		}
	};
}
