/*
 * One parsed details block that can also be restored from a Parcel. Content is copied into a new
 * array whose length matches "Content", or is 0 when that array is absent. After JSON parsing,
 * getContent therefore never returns null.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One block of product details: {"Key": text or null, "ContentType": "Text"|"List",
 * "Content": [text]}.
 */
public class ProductInfo implements Parcelable {
	private String key;
	private String contentType;
	private String[] content;

	public ProductInfo(JSONObject j) {
		// isNull is true both for a missing key and for JSON null. Either case gives a null key
		// instead of the text "null" that optString would return for JSON null.
		key = j.isNull("Key") ? null : j.optString("Key");
		contentType = j.optString("ContentType");
		JSONArray arr = j.optJSONArray("Content");
		content = new String[arr != null ? arr.length() : 0];
		for (int i = 0; i < content.length; i++) {
			content[i] = arr.optString(i);
		}
	}

	private ProductInfo(Parcel in) {
		key = in.readString();
		contentType = in.readString();
		content = in.createStringArray();
	}

	public String getKey() {
		return key;
	}

	public String getContentType() {
		return contentType;
	}

	public String[] getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the same order the Parcel constructor reads: key, content type, content.
		dest.writeString(key);
		dest.writeString(contentType);
		dest.writeStringArray(content);
	}

	public static final Parcelable.Creator<ProductInfo> CREATOR = new Parcelable.Creator<ProductInfo>() {
		public ProductInfo createFromParcel(Parcel in) {
			return new ProductInfo(in);
		}

		public ProductInfo[] newArray(int size) {
			return new ProductInfo[size];
		}
	};
}
