/*
 * Parses an album entry by unwrapping each GData value from its "$t" object. Any missing part
 * gives null or 0 rather than an exception. The two static helpers are package-visible and also
 * used by PicasaPhoto.
 */
package print.io.beans;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One feed.entry of the Picasa album list (GData JSON, values under "$t").
 */
public class PicasaAlbum {

	private String id;
	private String title;
	private int photosCount;
	private String thumbnailUrl;

	public PicasaAlbum(JSONObject entry) {
		JSONObject value = entry.optJSONObject("gphoto$id");
		id = value == null ? null : value.optString("$t", null);
		value = entry.optJSONObject("title");
		title = value == null ? null : value.optString("$t", null);
		photosCount = readInt(entry, "gphoto$numphotos");
		thumbnailUrl = readThumbnail(entry);
	}

	/**
	 * A missing key, or a "$t" that is not numeric, gives 0. For example, {"gphoto$numphotos":
	 * {"$t": "12"}} gives 12, because optInt converts numeric strings.
	 */
	static int readInt(JSONObject entry, String key) {
		JSONObject value = entry.optJSONObject(key);
		return value == null ? 0 : value.optInt("$t");
	}

	/** The first media$group.media$thumbnail url, or null. */
	static String readThumbnail(JSONObject entry) {
		// Each step tolerates absence. An empty thumbnail array also gives null, since
		// optJSONObject(0) returns null for it.
		JSONObject group = entry.optJSONObject("media$group");
		JSONArray thumbnails = group == null ? null : group.optJSONArray("media$thumbnail");
		JSONObject first = thumbnails == null ? null : thumbnails.optJSONObject(0);
		return first == null ? null : first.optString("url", null);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getPhotosCount() {
		return photosCount;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
