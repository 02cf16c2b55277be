/*
 * Picks one size suffix and reads the URL, width and height with it, so all three describe the
 * same image. Missing fields give a null URL and sizes of 0. Without url_q, the main image URL
 * serves as the thumbnail.
 */
package print.io.beans;

import org.json.JSONObject;

/**
 * One item of Flickr's photos.photo list, read from the url_ extras: the original size when
 * Flickr gives it, else the large one, with the square thumbnail.
 */
public class FlickrPhoto extends IPhotoData {

	private int width;
	private int height;

	public FlickrPhoto(JSONObject json) {
		String size = json.has("url_o") ? "o" : "l";
		imageUrl = json.optString("url_" + size, null);
		width = json.optInt("width_" + size);
		height = json.optInt("height_" + size);
		thumbnailUrl = json.optString("url_q", imageUrl);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
