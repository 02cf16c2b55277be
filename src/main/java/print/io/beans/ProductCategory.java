/*
 * Category id and name, built from JSON or restored from a Parcel. A missing "Id" reads as 0 and a
 * missing "Name" as an empty string.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A product category: {"Id", "Name"}.
 */
public class ProductCategory implements Parcelable {
	private int id;
	private String name;

	public ProductCategory(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public ProductCategory(JSONObject j) {
		this(j.optInt("Id"), j.optString("Name"));
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel holds the id, then the name. CREATOR reads them back in that order through
		// the public constructor.
		dest.writeInt(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<ProductCategory> CREATOR = new Parcelable.Creator<ProductCategory>() {
		public ProductCategory createFromParcel(Parcel in) {
			return new ProductCategory(in.readInt(), in.readString());
		}

		public ProductCategory[] newArray(int size) {
			return new ProductCategory[size];
		}
	};
}
