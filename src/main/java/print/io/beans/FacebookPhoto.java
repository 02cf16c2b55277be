/*
 * Reads one Graph photo object. A missing "source" leaves the image URL null. When "picture" is
 * missing, the image URL doubles as the thumbnail, and missing sizes read as 0.
 */
package print.io.beans;

import org.json.JSONObject;

/**
 * One photo of a Graph photo list: "source" (the largest image) with its size, "picture" as
 * thumbnail.
 */
public class FacebookPhoto extends IPhotoData {

	private int width;
	private int height;

	public FacebookPhoto(JSONObject json) {
		imageUrl = json.optString("source", null);
		thumbnailUrl = json.optString("picture", imageUrl);
		width = json.optInt("width");
		height = json.optInt("height");
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
