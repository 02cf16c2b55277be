package print.io.beans.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import print.io.beans.CustomizeProduct;
import print.io.beans.Product;
import print.io.beans.productvariants.ProductVariant;

/**
 * One line of the cart: a product variant with its designed pages, quantity and unit price.
 * productImage is the preview, a local file path or a URL. selectedPhotosNames and
 * selectedPhotosJson are parallel lists of the chosen photos' keys and GenericPhoto JSON.
 */
public class CartItem implements Parcelable {
	private int productId;
	private String productName;
	private String productImage;
	private int quantity;
	private double price;
	private ArrayList<CustomizeProduct> customizeProducts;
	private Product product;
	private ProductVariant productVariant;
	/** -2 when no colour was chosen. */
	private int selectedColor;
	/** -1 when no material was chosen. */
	private int selectedMaterialType;
	/** Coasters type: 1 singles, 4 a line. */
	private int productType;
	private ArrayList<String> selectedPhotosNames = new ArrayList<String>();
	private ArrayList<String> selectedPhotosJson = new ArrayList<String>();

	public CartItem(int productId, String productName, String productImage, int quantity, double price,
			ArrayList<CustomizeProduct> customizeProducts, Product product, ProductVariant productVariant,
			int selectedColor, int selectedMaterialType, int productType) {
		this.productId = productId;
		this.productName = productName;
		this.productImage = productImage;
		this.quantity = quantity;
		this.price = price;
		this.customizeProducts = customizeProducts;
		this.product = product;
		this.productVariant = productVariant;
		this.selectedColor = selectedColor;
		this.selectedMaterialType = selectedMaterialType;
		this.productType = productType;
	}

	private CartItem(Parcel in) {
		this(in.readInt(), in.readString(), in.readString(), in.readInt(), in.readDouble(),
				in.createTypedArrayList(CustomizeProduct.CREATOR),
				in.<Product>readParcelable(Product.class.getClassLoader()),
				in.<ProductVariant>readParcelable(ProductVariant.class.getClassLoader()),
				in.readInt(), in.readInt(), in.readInt());
		selectedPhotosNames = in.createStringArrayList();
		selectedPhotosJson = in.createStringArrayList();
	}

	/**
	 * A deep copy (pages and slots included, without their bitmaps), so editing the copy leaves
	 * this item alone.
	 */
	@Override
	public CartItem clone() {
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		CartItem copy = new CartItem(parcel);
		parcel.recycle();
		return copy;
	}

	public int getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductImage() {
		return productImage;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/** Unit price. */
	public double getPrice() {
		return price;
	}

	public ArrayList<CustomizeProduct> getCustomizeProducts() {
		return customizeProducts;
	}

	public void setCustomizeProducts(ArrayList<CustomizeProduct> customizeProducts) {
		this.customizeProducts = customizeProducts;
	}

	public Product getProduct() {
		return product;
	}

	public ProductVariant getProductVariant() {
		return productVariant;
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	public int getSelectedMaterialType() {
		return selectedMaterialType;
	}

	public int getProductType() {
		return productType;
	}

	public ArrayList<String> getSelectedPhotosNames() {
		return selectedPhotosNames;
	}

	public void setSelectedPhotosNames(ArrayList<String> selectedPhotosNames) {
		this.selectedPhotosNames = selectedPhotosNames;
	}

	public ArrayList<String> getSelectedPhotosJson() {
		return selectedPhotosJson;
	}

	public void setSelectedPhotosJson(ArrayList<String> selectedPhotosJson) {
		this.selectedPhotosJson = selectedPhotosJson;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(productId);
		dest.writeString(productName);
		dest.writeString(productImage);
		dest.writeInt(quantity);
		dest.writeDouble(price);
		dest.writeTypedList(customizeProducts);
		dest.writeParcelable(product, flags);
		dest.writeParcelable(productVariant, flags);
		dest.writeInt(selectedColor);
		dest.writeInt(selectedMaterialType);
		dest.writeInt(productType);
		dest.writeStringList(selectedPhotosNames);
		dest.writeStringList(selectedPhotosJson);
	}

	public static final Parcelable.Creator<CartItem> CREATOR = new Parcelable.Creator<CartItem>() {
		public CartItem createFromParcel(Parcel in) {
			return new CartItem(in);
		}

		public CartItem[] newArray(int size) {
			return new CartItem[size];
		}
	};
}
