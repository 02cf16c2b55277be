package print.io.beans.productvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One layer of a template, in template pixels: {"Type": "Design"|"Image", "Width", "Height",
 * "X1", "Y1", "X2", "Y2", "OverlayImageUrl", "BackgroundImageUrl"}. The design layer gives the
 * print size and images; an image layer gives one photo slot.
 */
public class ProductBuildInfo implements Parcelable {

	public enum ProductBuildInfoType {
		DESIGN, IMAGE
	}

	private ProductBuildInfoType type;
	private int width;
	private int height;
	private int x1;
	private int y1;
	private int x2;
	private int y2;
	private String overlayImageUrl;
	private String backgroundImageUrl;

	public ProductBuildInfo(JSONObject j) {
		type = "Design".equalsIgnoreCase(j.optString("Type")) ? ProductBuildInfoType.DESIGN : ProductBuildInfoType.IMAGE;
		width = j.optInt("Width");
		height = j.optInt("Height");
		x1 = j.optInt("X1");
		y1 = j.optInt("Y1");
		x2 = j.optInt("X2");
		y2 = j.optInt("Y2");
		overlayImageUrl = j.optString("OverlayImageUrl");
		backgroundImageUrl = j.optString("BackgroundImageUrl");
	}

	private ProductBuildInfo(Parcel in) {
		type = ProductBuildInfoType.values()[in.readInt()];
		width = in.readInt();
		height = in.readInt();
		x1 = in.readInt();
		y1 = in.readInt();
		x2 = in.readInt();
		y2 = in.readInt();
		overlayImageUrl = in.readString();
		backgroundImageUrl = in.readString();
	}

	public ProductBuildInfoType getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getX1() {
		return x1;
	}

	public int getY1() {
		return y1;
	}

	public int getX2() {
		return x2;
	}

	public int getY2() {
		return y2;
	}

	public String getOverlayImageUrl() {
		return overlayImageUrl;
	}

	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type.ordinal());
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(x1);
		dest.writeInt(y1);
		dest.writeInt(x2);
		dest.writeInt(y2);
		dest.writeString(overlayImageUrl);
		dest.writeString(backgroundImageUrl);
	}

	public static final Parcelable.Creator<ProductBuildInfo> CREATOR = new Parcelable.Creator<ProductBuildInfo>() {
		public ProductBuildInfo createFromParcel(Parcel in) {
			return new ProductBuildInfo(in);
		}

		public ProductBuildInfo[] newArray(int size) {
			return new ProductBuildInfo[size];
		}
	};
}
