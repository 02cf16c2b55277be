/*
 * Builds a picker entry from one Dropbox metadata item. A file uses Dropbox.getFileUrl of its path
 * as the image URL. The thumbnail URL is kept only when thumb_exists is true, and is null
 * otherwise. Items built from JSON always have width and height 0 and start unselected.
 */
package print.io.beans;

import org.json.JSONObject;

import print.io.social.Dropbox;

/**
 * A folder or file of a Dropbox listing. For a folder the image URL is its path, which is listed
 * when the folder is opened.
 */
public class DropboxItem extends IPhotoData {

	private boolean dir;
	private int width;
	private int height;

	public DropboxItem(boolean isDir, boolean thumbExists, String path, String url, String thumbUrl, int width,
			int height, boolean selected) {
		this.dir = isDir;
		this.imageUrl = isDir ? path : url;
		this.thumbnailUrl = thumbExists ? thumbUrl : null;
		this.width = width;
		this.height = height;
		this.selected = selected;
	}

	/** One item of a listing's "contents". */
	public DropboxItem(JSONObject json) {
		// Both URLs are computed for every item, folders included. For a folder, the file URL is
		// then discarded in favour of the path.
		this(json.optBoolean("is_dir"), json.optBoolean("thumb_exists"), json.optString("path"),
				Dropbox.getFileUrl(json.optString("path")), Dropbox.getThumbnailUrl(json.optString("path")), 0, 0, false);
	}

	public boolean isDir() {
		return dir;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
