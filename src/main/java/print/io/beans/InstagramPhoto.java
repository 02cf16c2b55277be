/*
 * Walks images.standard_resolution and images.thumbnail step by step. Any missing level leaves the
 * matching URL null and the size 0. Unlike the Facebook and Flickr types, it takes no fallback
 * thumbnail from the main image.
 */
package print.io.beans;

import org.json.JSONObject;

/**
 * One item of an Instagram media list: the standard resolution image and its thumbnail.
 */
public class InstagramPhoto extends IPhotoData {

	private int width;
	private int height;

	public InstagramPhoto(JSONObject json) {
		JSONObject images = json.optJSONObject("images");
		JSONObject big = images == null ? null : images.optJSONObject("standard_resolution");
		JSONObject small = images == null ? null : images.optJSONObject("thumbnail");
		if (big != null) {
			imageUrl = big.optString("url", null);
			width = big.optInt("width");
			height = big.optInt("height");
		}
		if (small != null)
			thumbnailUrl = small.optString("url", null);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
