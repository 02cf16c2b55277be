/*
 * Hook that returns a changed bitmap for a freshly decoded thumbnail.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Changes a thumbnail after it is decoded, before ImageLoader shows it.
 */
public interface ThumbnailTransform {
	Bitmap transform(Bitmap bitmap);
}
