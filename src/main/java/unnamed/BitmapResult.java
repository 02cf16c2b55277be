/*
 * A BitmapDrawable that also carries its scale factor, so sizes can be mapped back to the source:
 * a 100 px span at scale 0.5 is 200 px in the original.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A decoded image as ImageLoader sets it on a view: the bitmap and the factor it was scaled by
 * (decoded size / original size).
 */
public class BitmapResult extends BitmapDrawable {
	private final float scale;

	public BitmapResult(Resources resources, Bitmap bitmap, float scale) {
		super(resources, bitmap);
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}
}
