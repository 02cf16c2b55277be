package print.io.beans.productvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price as the server sends it: {"Price": number, "FormattedPrice": text}.
 */
public class PriceInfo implements Parcelable {
	private double price;
	private String formattedPrice = "";

	/**
	 * A null object (no price sent) gives 0 and "".
	 */
	public PriceInfo(JSONObject j) {
		if (j != null) {
			price = j.optDouble("Price", 0);
			formattedPrice = j.optString("FormattedPrice");
		}
	}

	private PriceInfo(Parcel in) {
		price = in.readDouble();
		formattedPrice = in.readString();
	}

	public double getPrice() {
		return price;
	}

	public String getFormattedPrice() {
		return formattedPrice;
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("Price", price).put("FormattedPrice", formattedPrice);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(price);
		dest.writeString(formattedPrice);
	}

	public static final Parcelable.Creator<PriceInfo> CREATOR = new Parcelable.Creator<PriceInfo>() {
		public PriceInfo createFromParcel(Parcel in) {
			return new PriceInfo(in);
		}

		public PriceInfo[] newArray(int size) {
			return new PriceInfo[size];
		}
	};
}
