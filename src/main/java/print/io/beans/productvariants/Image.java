package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One print image of an order item: its index, the uploaded preview URL, the
 * image-manipulation JSON text and a thumbnail URL.
 */
public class Image {
	private int index;
	private String url;
	private String imgManip;
	private String thumbnailUrl;

	public Image(int index, String url, String imgManip, String thumbnailUrl) {
		this.index = index;
		this.url = url;
		this.imgManip = imgManip;
		this.thumbnailUrl = thumbnailUrl;
	}

	public int getIndex() {
		return index;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("Index", index).put("Url", url).put("ImgManip", imgManip)
				.put("ThumbnailUrl", thumbnailUrl);
	}
}
