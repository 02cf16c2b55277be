/*
 * Describes a printable product built from a JSON object with capitalised keys: id, name, size and
 * photo-count limits, flags, info entries, images, categories and price objects. It is carried
 * between Android components as a Parcel. The JSON constructor fills defaults for missing limits
 * and picks the featured and grid image URLs from the image list. The Parcel constructor and
 * writeToParcel must keep the same order. Two static helpers search a list of products by id or by
 * category id.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.productvariants.PriceInfo;

public class Product implements Parcelable {
	private int id;
	private String name;
	private String featuredImage;
	private String gridImage;
	private int price;
	private int minHeight;
	private int minWidth;
	private int minPhotos;
	private int maxPhotos;
	private String shortDescripton;

	private boolean hasAvailableProductVariants;
	private boolean isFeatured;
	private boolean isComingSoon;

	private ArrayList<ProductInfo> info;
	private ArrayList<ProductImage> productImage;
	private PriceInfo priceInfo;
	private PriceInfo retailPrice;
	private ArrayList<ProductCategory> categoryArray;

	/**
	 * Mirrors writeToParcel field for field. Each boolean comes back from a single byte where 1
	 * means true, followed by the three typed lists and the two PriceInfo values in write order.
	 */
	public Product(Parcel in) {
		id = in.readInt();
		name = in.readString();
		featuredImage = in.readString();
		gridImage = in.readString();
		price = in.readInt();
		minHeight = in.readInt();
		minWidth = in.readInt();
		minPhotos = in.readInt();
		maxPhotos = in.readInt();
		shortDescripton = in.readString();
		hasAvailableProductVariants = in.readByte() == 1;
		isFeatured = in.readByte() == 1;
		isComingSoon = in.readByte() == 1;

		info = in.createTypedArrayList(ProductInfo.CREATOR);
		productImage = in.createTypedArrayList(ProductImage.CREATOR);
		priceInfo = in.readParcelable(PriceInfo.class.getClassLoader());
		retailPrice = in.readParcelable(PriceInfo.class.getClassLoader());
		categoryArray = in.createTypedArrayList(ProductCategory.CREATOR);
	}

	public Product(JSONObject j) {
		id = j.optInt("Id");
		name = j.optString("Name");
		minHeight = j.optInt("MinHeight");
		// A missing or zero MinHeight or MinWidth becomes 1024.
		minHeight = (minHeight == 0) ? 1024 : minHeight;
		minWidth = j.optInt("MinWidth");
		minWidth = (minWidth == 0) ? 1024 : minWidth;
		// A missing or zero MinPhotos becomes 1, and a missing or zero MaxPhotos becomes 1024.
		minPhotos = j.optInt("MinPhotos");
		minPhotos = (minPhotos == 0) ? 1 : minPhotos;
		maxPhotos = j.optInt("MaxPhotos");
		maxPhotos = (maxPhotos == 0) ? 1024 : maxPhotos;
		shortDescripton = j.optString("ShortDescripton");

		hasAvailableProductVariants = j.optBoolean("HasAvailableProductVariants");
		isFeatured = j.optBoolean("IsFeatured");
		isComingSoon = j.optBoolean("IsComingSoon");

		// When Info, Images or Categories is absent, the matching list stays null rather than
		// empty.
		JSONArray infoArr = j.optJSONArray("Info");
		if (infoArr != null) {
			info = new ArrayList<ProductInfo>(infoArr.length());
			for (int i = 0; i < infoArr.length(); i++) {
				ProductInfo productInfo = new ProductInfo(infoArr.optJSONObject(i));
				info.add(productInfo);
			}
		}
		JSONArray imageArr = j.optJSONArray("Images");
		if (imageArr != null) {
			productImage = new ArrayList<ProductImage>(imageArr.length());
			for (int i = 0; i < imageArr.length(); i++) {
				ProductImage image = new ProductImage(imageArr.optJSONObject(i));
				// Every image is scanned, so if several carry the featured or grid flag, the URL
				// of the last one wins. If none is flagged, the field stays null.
				if (image.isFeaturedImage())
					featuredImage = image.getUrl();
				if (image.isGridImage())
					gridImage = image.getUrl();
				productImage.add(image);
			}
		}
		JSONArray catArr = j.optJSONArray("Categories");
		if (catArr != null) {
			categoryArray = new ArrayList<ProductCategory>(catArr.length());
			for (int i = 0; i < catArr.length(); i++) {
				ProductCategory cat = new ProductCategory(catArr.optJSONObject(i));
				categoryArray.add(cat);
			}
		}

		// priceInfo is always built, even when PriceInfo is missing, while retailPrice stays null
		// without a RetailPrice object. Price is never read from JSON and stays 0 until setPrice
		// is called.
		priceInfo = new PriceInfo(j.optJSONObject("PriceInfo"));
		JSONObject retailPriceObj = j.optJSONObject("RetailPrice");
		if (retailPriceObj != null) {
			retailPrice = new PriceInfo(retailPriceObj);
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ArrayList<ProductCategory> getCategoryArray() {
		return categoryArray;
	}

	public String getFeaturedImage() {
		return featuredImage;
	}

	public String getGridImage() {
		return gridImage;
	}

	public int getId() {
		return id;
	}

	public ArrayList<ProductInfo> getInfo() {
		return info;
	}

	public int getMaxPhotos() {
		return maxPhotos;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public int getMinPhotos() {
		return minPhotos;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public PriceInfo getPriceInfo() {
		return priceInfo;
	}

	public ArrayList<ProductImage> getProductImage() {
		return productImage;
	}

	public PriceInfo getRetailPrice() {
		return retailPrice;
	}

	public String getShortDescription() {
		return shortDescripton;
	}

	public boolean isComingSoon() {
		return isComingSoon;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public boolean isHasAvailableProductVariants() {
		return hasAvailableProductVariants;
	}

	/**
	 * A linear scan that returns the first product whose id equals cid. It returns null for a null
	 * list or when nothing matches.
	 */
	public static Product findById(List<Product> products, int cid) {
		if (products != null) {
			for (Product p : products) {
				if (p.getId() == cid) {
					return p;
				}
			}
		}
		return null;
	}

	public void setComingSoon(boolean isComingSoon) {
		this.isComingSoon = isComingSoon;
	}

	public void setMaxPhotos(int maxPhotos) {
		this.maxPhotos = maxPhotos;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * Keeps the input order and adds each product at most once, because the inner loop stops at
	 * the first category whose id equals categoryId, even if that category appears twice. Example:
	 * products A with categories [3, 7] and B with [5], and categoryId 7, give [A].
	 */
	public static ArrayList<Product> getProductsWithCategory(List<Product> products, int categoryId) {
		ArrayList<Product> prOut = new ArrayList<Product>();
		int catid = -1;
		for (Product p : products) {
			for (ProductCategory category : p.getCategoryArray()) {
				catid = category.getId();
				if (catid == categoryId) {
					prOut.add(p);
					break;
				}
			}
		}
		return prOut;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(featuredImage);
		dest.writeString(gridImage);
		dest.writeInt(price);
		dest.writeInt(minHeight);
		dest.writeInt(minWidth);
		dest.writeInt(minPhotos);
		dest.writeInt(maxPhotos);
		dest.writeString(shortDescripton);
		// Each boolean is written as one byte, 1 or 0, which the Parcel constructor turns back
		// with == 1.
		dest.writeByte((byte) (hasAvailableProductVariants ? 1 : 0));
		dest.writeByte((byte) (isFeatured ? 1 : 0));
		dest.writeByte((byte) (isComingSoon ? 1 : 0));

		// The typed lists and the parcelables follow the scalars. Their positions must match the
		// reads in the Parcel constructor.
		dest.writeTypedList(info);
		dest.writeTypedList(productImage);
		dest.writeParcelable(priceInfo, 0);
		dest.writeParcelable(retailPrice, 0);
		dest.writeTypedList(categoryArray);
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
