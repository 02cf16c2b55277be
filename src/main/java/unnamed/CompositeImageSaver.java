/*
 * One static method turns a Bitmap into a PNG file on disk. It creates the target directory when
 * needed and throws IOException for each kind of failure.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import print.io.Constants;

/**
 * Saves a design's preview as a PNG file under Constants.PREF_SAVED_IMAGES_PATH.
 */
public class CompositeImageSaver {
	/**
	 * Writes the bitmap to a new file (a new name on every save) and returns its absolute path.
	 * Call it off the UI thread.
	 */
	public static String save(Bitmap bitmap, int productId, String previewName) throws IOException {
		File dir = new File(Constants.PREF_SAVED_IMAGES_PATH);
		if (bitmap == null) {
			// A view that was never drawn has no drawing cache.
			throw new IOException("No preview to save");
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		// createTempFile inserts a unique part between prefix and suffix. For example, product 12
		// with previewName "front" gives product_12front_, then that part, then .png.
		File file = File.createTempFile("product_" + productId + previewName + "_", ".png", dir);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality of 100 has no effect. compress returning false means
			// nothing usable was written.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("Cannot write " + file);
			}
		} finally {
			// The stream is closed even when compress fails.
			out.close();
		}
		return file.getAbsolutePath();
	}
}
