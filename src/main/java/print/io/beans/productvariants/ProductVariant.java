package print.io.beans.productvariants;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One orderable variant of a product: {"Sku", "Options": [Option], "PriceInfo", "MaxImages",
 * "PagesCount"}.
 */
public class ProductVariant implements Parcelable {
	private String sku;
	private ArrayList<Option> options = new ArrayList<Option>();
	private PriceInfo priceInfo;
	private int maxImages;
	private int pagesCount;

	public ProductVariant(JSONObject j) {
		sku = j.optString("Sku");
		JSONArray arr = j.optJSONArray("Options");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			options.add(new Option(arr.optJSONObject(i)));
		}
		priceInfo = new PriceInfo(j.optJSONObject("PriceInfo"));
		maxImages = j.optInt("MaxImages");
		pagesCount = j.optInt("PagesCount");
	}

	private ProductVariant(Parcel in) {
		sku = in.readString();
		options = in.createTypedArrayList(Option.CREATOR);
		priceInfo = in.readParcelable(PriceInfo.class.getClassLoader());
		maxImages = in.readInt();
		pagesCount = in.readInt();
	}

	/**
	 * Returns the variant with this SKU, or null for a null list or no match.
	 */
	public static ProductVariant findBySku(List<ProductVariant> variants, String sku) {
		if (variants != null) {
			for (ProductVariant v : variants) {
				if (v.getSku().equals(sku)) {
					return v;
				}
			}
		}
		return null;
	}

	public String getSku() {
		return sku;
	}

	public ArrayList<Option> getOptions() {
		return options;
	}

	public PriceInfo getPriceInfo() {
		return priceInfo;
	}

	public int getMaxImages() {
		return maxImages;
	}

	public void setMaxImages(int maxImages) {
		this.maxImages = maxImages;
	}

	public int getPagesCount() {
		return pagesCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sku);
		dest.writeTypedList(options);
		dest.writeParcelable(priceInfo, 0);
		dest.writeInt(maxImages);
		dest.writeInt(pagesCount);
	}

	public static final Parcelable.Creator<ProductVariant> CREATOR = new Parcelable.Creator<ProductVariant>() {
		public ProductVariant createFromParcel(Parcel in) {
			return new ProductVariant(in);
		}

		public ProductVariant[] newArray(int size) {
			return new ProductVariant[size];
		}
	};
}
