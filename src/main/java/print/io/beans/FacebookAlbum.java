/*
 * Nothing but the picture can change after construction, and setPicture may replace it. At
 * construction the cover photo id is turned into a picture URL by FacebookGraph.getPictureUrl. The
 * cover id itself is not kept.
 */
package print.io.beans;

import unnamed.FacebookGraph;

/**
 * A Facebook album. The ids "me" (photos of me) and "friends" (the friend list) are pseudo albums;
 * a photos count of -1 hides the count. The picture is the cover photo's, or set later.
 */
public class FacebookAlbum {

	private String id;
	private String name;
	private int photosCount;
	private String picture;

	public FacebookAlbum(String id, String coverPhotoId, String name, int photosCount) {
		this.id = id;
		this.picture = FacebookGraph.getPictureUrl(coverPhotoId);
		this.name = name;
		this.photosCount = photosCount;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPhotosCount() {
		return photosCount;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
