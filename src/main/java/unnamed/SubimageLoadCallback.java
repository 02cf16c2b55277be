/*
 * Base class for ImageLoader.load results: it keeps the subimage the photo was asked for, so a
 * subclass's onLoaded can apply the decoded result to it.
 */
package unnamed;

import print.io.beans.CustomizeProductSubimage;

/**
 * Receives the photo ImageLoader.load decoded for a subimage. It may be called off the UI thread.
 */
public abstract class SubimageLoadCallback {
	protected final CustomizeProductSubimage subimage;

	public SubimageLoadCallback(CustomizeProductSubimage subimage) {
		this.subimage = subimage;
	}

	/**
	 * @param result null when the photo could not be decoded
	 * @param sourceType where ImageLoader found the image
	 */
	public abstract void onLoaded(BitmapResult result, int sourceType);
}
