/*
 * A picture URL with its tags. isFeaturedImage and isGridImage compare tags without regard to
 * case, so "grid" and "GRID" both count. A missing "Types" array leaves an empty list, and both
 * tests then answer false.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product picture and where it is shown: {"Url", "Types": ["Featured", "Grid", "AppDetails",
 * ...]}.
 */
public class ProductImage implements Parcelable {
	private String url;
	private ArrayList<String> types = new ArrayList<String>();

	public ProductImage(JSONObject j) {
		url = j.optString("Url");
		JSONArray arr = j.optJSONArray("Types");
		// optString keeps a non-string entry as its string form, so a number 5 is stored as "5".
		for (int i = 0; arr != null && i < arr.length(); i++) {
			types.add(arr.optString(i));
		}
	}

	private ProductImage(Parcel in) {
		url = in.readString();
		// Replaces the list the field initializer created with the one read here. writeToParcel
		// writes the URL, then the types, in this same order.
		types = in.createStringArrayList();
	}

	public String getUrl() {
		return url;
	}

	public ArrayList<String> getTypes() {
		return types;
	}

	public boolean isFeaturedImage() {
		return hasType("Featured");
	}

	public boolean isGridImage() {
		return hasType("Grid");
	}

	private boolean hasType(String type) {
		// A linear scan that returns at the first match, so duplicated tags change nothing.
		for (String t : types) {
			if (t.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeStringList(types);
	}

	public static final Parcelable.Creator<ProductImage> CREATOR = new Parcelable.Creator<ProductImage>() {
		public ProductImage createFromParcel(Parcel in) {
			return new ProductImage(in);
		}

		public ProductImage[] newArray(int size) {
			return new ProductImage[size];
		}
	};
}
