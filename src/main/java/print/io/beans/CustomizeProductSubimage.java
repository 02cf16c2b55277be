/*
 * Mutable state for one photo slot, shared by the editor and by CustomizeProduct's export. The
 * export reads matrix, bitmapManagerScale and isMatrixInitialized to rebuild the crop. copyFrom
 * and clear move or reset a picture while the bounds stay fixed. rescalePreviewBitmap places a
 * picture by cover fit and renders the slot bitmap. Parceling keeps the bounds, photo, quantity,
 * the nine matrix values, flags and scales, in a fixed order, but drops both bitmaps.
 */
package print.io.beans;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo slot of a design. Bounds are in template pixels. matrix maps fullBitmap pixels to
 * slot pixels in the view (globalScale view pixels per template pixel); bitmap is that slot
 * render. Bitmaps are not saved.
 */
public class CustomizeProductSubimage implements Parcelable {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public GenericPhoto photoData;
	/** Number of prints of this photo. */
	public int quantity = 1;
	/**
	 * Starts as the identity matrix. While isMatrixInitialized is false the export ignores it and
	 * centres the photo itself.
	 */
	public Matrix matrix = new Matrix();
	public boolean isMatrixInitialized;
	public boolean isPopulated;
	/** Zoom chosen in the editor; 1.0 means not set yet. */
	public double scale = 1.0;
	/** Loaded bitmap pixels per original photo pixel (1 when loaded at full size). */
	public float bitmapManagerScale = 1;

	public transient Bitmap bitmap;
	public transient Bitmap fullBitmap;

	public CustomizeProductSubimage(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * A full copy, bounds included, with its own matrix.
	 */
	public CustomizeProductSubimage(CustomizeProductSubimage other) {
		this(other.left, other.top, other.right, other.bottom);
		copyFrom(other);
	}

	private CustomizeProductSubimage(Parcel in) {
		// Reads in the order writeToParcel writes, so a change to one must be mirrored in the
		// other.
		this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
		photoData = in.readParcelable(GenericPhoto.class.getClassLoader());
		quantity = in.readInt();
		// The nine values fill the 3x3 matrix in the order Matrix.getValues produced them.
		float[] values = new float[9];
		in.readFloatArray(values);
		matrix.setValues(values);
		isMatrixInitialized = in.readByte() == 1;
		isPopulated = in.readByte() == 1;
		scale = in.readDouble();
		bitmapManagerScale = in.readFloat();
	}

	/**
	 * Takes over the picture of another slot (photo, bitmaps, matrix, flags, scales, quantity) but
	 * keeps this slot's bounds. Copying a slot onto itself changes nothing.
	 */
	public void copyFrom(CustomizeProductSubimage other) {
		// photoData and both bitmaps become shared references, not copies. Only the matrix is
		// duplicated, so later edits to one slot's matrix do not move the other slot's picture.
		photoData = other.photoData;
		quantity = other.quantity;
		matrix = new Matrix(other.matrix);
		isMatrixInitialized = other.isMatrixInitialized;
		isPopulated = other.isPopulated;
		scale = other.scale;
		bitmapManagerScale = other.bitmapManagerScale;
		bitmap = other.bitmap;
		fullBitmap = other.fullBitmap;
	}

	/**
	 * Empties the slot and keeps its bounds.
	 */
	public void clear() {
		// Resets every field to the same defaults a freshly constructed slot has.
		photoData = null;
		quantity = 1;
		matrix = new Matrix();
		isMatrixInitialized = false;
		isPopulated = false;
		scale = 1.0;
		bitmapManagerScale = 1;
		bitmap = null;
		fullBitmap = null;
	}

	/**
	 * Fits the picture of another slot to this slot's size: scaled to cover the slot and centred,
	 * as when a photo is first placed. Rebuilds matrix and bitmap.
	 */
	public void rescalePreviewBitmap(CustomizeProductSubimage from, float globalScale) {
		fullBitmap = from.fullBitmap;
		// Without a source bitmap, only the render is dropped; the matrix, flags and scale keep
		// their old values.
		if (fullBitmap == null) {
			bitmap = null;
			return;
		}
		// Slot size in view pixels, rounded up so the render covers the whole slot. For example, a
		// 101-pixel slot at globalScale 0.5 gives 51.
		float slotWidth = (float) Math.ceil((right - left) * globalScale);
		float slotHeight = (float) Math.ceil((bottom - top) * globalScale);
		// Cover fit: a 200x100 slot and a 400x400 bitmap give s = max(0.5, 0.25) = 0.5. The image
		// becomes 200x200 and is shifted up by 50 to centre it.
		float s = Math.max(slotWidth / fullBitmap.getWidth(), slotHeight / fullBitmap.getHeight());
		matrix = new Matrix();
		matrix.setScale(s, s);
		matrix.postTranslate((slotWidth - fullBitmap.getWidth() * s) / 2, (slotHeight - fullBitmap.getHeight() * s) / 2);
		isMatrixInitialized = true;
		// Resets the editor zoom to 1.0, the value meaning not set.
		scale = 1.0;
		// Allocates a new bitmap of the rounded slot size. fullBitmap is drawn through the matrix,
		// so anything outside the slot is cut off.
		bitmap = Bitmap.createBitmap((int) slotWidth, (int) slotHeight, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawBitmap(fullBitmap, matrix, null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads. The transient bitmaps are not written, so a
		// restored slot must have its bitmaps loaded again.
		dest.writeInt(left);
		dest.writeInt(top);
		dest.writeInt(right);
		dest.writeInt(bottom);
		dest.writeParcelable(photoData, flags);
		dest.writeInt(quantity);
		float[] values = new float[9];
		matrix.getValues(values);
		dest.writeFloatArray(values);
		dest.writeByte((byte) (isMatrixInitialized ? 1 : 0));
		dest.writeByte((byte) (isPopulated ? 1 : 0));
		dest.writeDouble(scale);
		dest.writeFloat(bitmapManagerScale);
	}

	public static final Parcelable.Creator<CustomizeProductSubimage> CREATOR = new Parcelable.Creator<CustomizeProductSubimage>() {
		public CustomizeProductSubimage createFromParcel(Parcel in) {
			return new CustomizeProductSubimage(in);
		}

		public CustomizeProductSubimage[] newArray(int size) {
			return new CustomizeProductSubimage[size];
		}
	};
}
