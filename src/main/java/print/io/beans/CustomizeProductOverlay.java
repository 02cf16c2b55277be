/*
 * A plain mutable record with public fields that other code sets directly. Nothing here loads the
 * image. The transient markers also keep the view and bitmap out of Java serialization.
 */
package print.io.beans;

import android.graphics.Bitmap;

import print.io.imageloader.MyImageView;

/**
 * An image drawn over the photos (frame, mask), or the background under them. Only the URL is
 * kept; the view and bitmap are set while the design is shown.
 */
public class CustomizeProductOverlay {
	public String overlayUrl;
	public transient MyImageView imageView;
	public transient Bitmap bitmap;

	public CustomizeProductOverlay(String overlayUrl) {
		this.overlayUrl = overlayUrl;
	}
}
