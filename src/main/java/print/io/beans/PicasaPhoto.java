/*
 * Takes the full image from content.src, and the size and thumbnail through PicasaAlbum's helpers.
 * Missing fields therefore give null URLs and sizes of 0 rather than errors.
 */
package print.io.beans;

import org.json.JSONObject;

/**
 * One feed.entry of a Picasa album feed (GData JSON, values under "$t").
 */
public class PicasaPhoto extends IPhotoData {

	private int width;
	private int height;

	public PicasaPhoto(JSONObject entry) {
		JSONObject content = entry.optJSONObject("content");
		imageUrl = content == null ? null : content.optString("src", null);
		width = PicasaAlbum.readInt(entry, "gphoto$width");
		height = PicasaAlbum.readInt(entry, "gphoto$height");
		thumbnailUrl = PicasaAlbum.readThumbnail(entry);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
