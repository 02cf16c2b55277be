/*
 * Helpers that tell local image sources from remote ones and turn a content or file URI into a
 * file-system path.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {
	/**
	 * True for what is read from the device rather than downloaded: content:// and file:// URIs,
	 * and plain file paths (phone photos are handed on as paths).
	 */
	public static boolean isLocalUri(String uri) {
		// A plain path such as /sdcard/a.jpg parses with no scheme, so a null scheme counts as
		// local.
		String scheme = Uri.parse(uri).getScheme();
		return scheme == null || "content".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
	}

	/**
	 * The file path behind a URI: the media store's file for a content URI, else (or when the store has none) the URI's path.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Asks only for the media store's DATA column; when the cursor is null or has no row,
			// the code falls through to uri.getPath().
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return uri.getPath();
	}
}
