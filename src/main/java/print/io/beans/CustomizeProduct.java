/*
 * Holds one page of a product design and turns it into a server-side image job. Other code fills
 * the slots (CustomizeProductSubimage) and overlays through the live lists the getters return.
 * globalScale should be set from the view before export, so that editor matrices in view pixels
 * can be mapped back to template pixels. exportImgManip walks the slots in list order, skips empty
 * ones and emits JSON. The Parcelable methods save and restore the page, with each overlay reduced
 * to its URL.
 */
package print.io.beans;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.productvariants.ProductBuildInfo;
import unnamed.JsonMapper;

/**
 * One page of a design: the template (print size in template pixels, background, design and
 * image layers), its photo slots and overlays.
 */
public class CustomizeProduct implements Parcelable {
	private String id;
	private int printWidth;
	private int printHeight;
	private String backgroundUrl;
	private ProductBuildInfo productInfoImage;
	private ProductBuildInfo productInfoDesign;
	/** View pixels per template pixel, set when the design is shown. */
	private float globalScale;
	/**
	 * These are the live lists the getters hand out. Their order is the order of the image
	 * commands in the export.
	 */
	private ArrayList<CustomizeProductSubimage> subimages = new ArrayList<CustomizeProductSubimage>();
	private ArrayList<CustomizeProductOverlay> overlays = new ArrayList<CustomizeProductOverlay>();

	public CustomizeProduct(String id, int printWidth, int printHeight, String backgroundUrl,
			ProductBuildInfo productInfoImage, ProductBuildInfo productInfoDesign) {
		this.id = id;
		this.printWidth = printWidth;
		this.printHeight = printHeight;
		this.backgroundUrl = backgroundUrl;
		this.productInfoImage = productInfoImage;
		this.productInfoDesign = productInfoDesign;
	}

	private CustomizeProduct(Parcel in) {
		// Reads in the exact order writeToParcel writes: id, print width, print height, background
		// URL, image info, design info, then globalScale, slots and overlay URLs.
		this(in.readString(), in.readInt(), in.readInt(), in.readString(),
				in.<ProductBuildInfo>readParcelable(ProductBuildInfo.class.getClassLoader()),
				in.<ProductBuildInfo>readParcelable(ProductBuildInfo.class.getClassLoader()));
		globalScale = in.readFloat();
		// Replaces the list the field initializer created.
		subimages = in.createTypedArrayList(CustomizeProductSubimage.CREATOR);
		// Restored overlays have only their URL. The view and bitmap stay null until the design is
		// shown again.
		for (String url : in.createStringArrayList()) {
			overlays.add(new CustomizeProductOverlay(url));
		}
	}

	/**
	 * The print job of this page, in template pixels: a canvas of the print size (filled with the
	 * colour when one is given, "#aarrggbb"), then one "image" command per placed photo giving its
	 * uploaded URL, the slot it fills and the part of the original photo (crop) that is scaled
	 * into it, then conversion to jpg.
	 */
	public JSONObject exportImgManip(String canvasColorHex, int productId) {
		try {
			JSONObject settings = new JSONObject().put("width", printWidth).put("height", printHeight)
					.put("productId", productId);
			// A null or one-character colour leaves "color" out of the settings.
			if (canvasColorHex != null && canvasColorHex.length() > 1) {
				// Drops the leading character and any alpha. For example, "#80ff0000" parses to
				// 0x80ff0000, masks to 0xff0000 and is written as "#ff0000". A string that is not
				// hex throws NumberFormatException, which propagates to the caller.
				int rgb = (int) Long.parseLong(canvasColorHex.substring(1), 16) & 0xFFFFFF;
				settings.put("color", String.format("#%06x", rgb));
			}
			JSONArray commands = new JSONArray();
			// A zero (unset) or negative globalScale counts as 1, so the matrices are then read as
			// template pixels.
			float g = globalScale > 0 ? globalScale : 1;
			for (CustomizeProductSubimage sub : subimages) {
				// Slots without a photo produce no command.
				if (sub.photoData == null) {
					continue;
				}
				// A zero or negative bitmapManagerScale counts as 1, meaning the photo was loaded
				// at full size.
				float b = sub.bitmapManagerScale > 0 ? sub.bitmapManagerScale : 1;
				int slotWidth = sub.right - sub.left, slotHeight = sub.bottom - sub.top;
				// Original photo pixels to template pixels of the slot.
				double scale, offsetX, offsetY;
				if (sub.isMatrixInitialized) {
					float[] m = new float[9];
					sub.matrix.getValues(m);
					// Chains original pixel to loaded pixel (times b), then to view pixel (times
					// the matrix scale), then to template pixel (divided by g). For example, b
					// 0.5, matrix scale 3 and g 2 give 0.75. Only the X scale is read, so
					// rotation, skew and unequal X/Y scaling in the matrix are not carried over.
					scale = m[Matrix.MSCALE_X] * b / g;
					offsetX = m[Matrix.MTRANS_X] / g;
					offsetY = m[Matrix.MTRANS_Y] / g;
				} else {
					// Not arranged by hand: the photo covers the slot, centred.
					double w = sub.photoData.getWidth() / b, h = sub.photoData.getHeight() / b;
					// Cover fit: the larger ratio fills both sides. For a 100x50 slot and a
					// 400x400 photo, scale is max(0.25, 0.125) = 0.25, so the photo becomes
					// 100x100 and offsetY is (50-100)/2 = -25. A photo that reports a zero size
					// gets scale 1.
					scale = w > 0 && h > 0 ? Math.max(slotWidth / w, slotHeight / h) : 1;
					offsetX = (slotWidth - w * scale) / 2;
					offsetY = (slotHeight - h * scale) / 2;
				}
				// The crop is the slot rectangle mapped back into original photo pixels. In the
				// example above, cropX is 0, cropY is 25/0.25 = 100, cropWidth is 400 and
				// cropHeight is 200. x and y are the slot's left and top in template pixels.
				JSONObject args = new JSONObject().put("url", sub.photoData.getUploadedImageUrl())
						.put("x", sub.left).put("y", sub.top).put("width", slotWidth).put("height", slotHeight)
						.put("scale", scale).put("cropX", -offsetX / scale).put("cropY", -offsetY / scale)
						.put("cropWidth", slotWidth / scale).put("cropHeight", slotHeight / scale);
				commands.put(new JSONObject().put("name", "image").put("args", args));
			}
			// Conversion to jpg is always the last command, after every image command.
			commands.put(new JSONObject().put("name", "convert").put("args", new JSONObject().put("format", "jpg")));
			return new JSONObject().put("name", "canvas").put("settings", settings).put("commands", commands);
		} catch (JSONException e) {
			// A JSONException from put, for instance for a NaN or infinite number, is rethrown
			// unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	/** The whole page as JSON text, for logging. */
	public String getDebugString() {
		return new JsonMapper().toJson(this);
	}

	public String getId() {
		return id;
	}

	public int getPrintWidth() {
		return printWidth;
	}

	public int getPrintHeight() {
		return printHeight;
	}

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public ProductBuildInfo getProductInfoImage() {
		return productInfoImage;
	}

	public ProductBuildInfo getProductInfoDesign() {
		return productInfoDesign;
	}

	public float getGlobalScale() {
		return globalScale;
	}

	public void setGlobalScale(float globalScale) {
		this.globalScale = globalScale;
	}

	public ArrayList<CustomizeProductSubimage> getSubimages() {
		return subimages;
	}

	public ArrayList<CustomizeProductOverlay> getOverlays() {
		return overlays;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order of the Parcel constructor exactly. A new field
		// has to be added to both.
		dest.writeString(id);
		dest.writeInt(printWidth);
		dest.writeInt(printHeight);
		dest.writeString(backgroundUrl);
		dest.writeParcelable(productInfoImage, flags);
		dest.writeParcelable(productInfoDesign, flags);
		dest.writeFloat(globalScale);
		// Each slot is written through its own writeToParcel, which leaves its bitmaps out.
		dest.writeTypedList(subimages);
		ArrayList<String> urls = new ArrayList<String>();
		for (CustomizeProductOverlay overlay : overlays) {
			urls.add(overlay.overlayUrl);
		}
		dest.writeStringList(urls);
	}

	public static final Parcelable.Creator<CustomizeProduct> CREATOR = new Parcelable.Creator<CustomizeProduct>() {
		public CustomizeProduct createFromParcel(Parcel in) {
			return new CustomizeProduct(in);
		}

		public CustomizeProduct[] newArray(int size) {
			return new CustomizeProduct[size];
		}
	};
}
