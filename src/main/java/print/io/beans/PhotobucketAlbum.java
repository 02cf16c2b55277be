/*
 * A record of one album that cannot change after construction. Nothing is parsed or checked here,
 * so each field holds whatever the caller passed, including null or zero.
 */
package print.io.beans;

/**
 * A Photobucket album: its id (passed to PhotobucketApi.loadPhotos), name and photo count.
 */
public class PhotobucketAlbum {

	private String id;
	private String name;
	private int photosCount;
	private String thumbnailUrl;

	public PhotobucketAlbum(String id, String name, int photosCount, String thumbnailUrl) {
		this.id = id;
		this.name = name;
		this.photosCount = photosCount;
		this.thumbnailUrl = thumbnailUrl;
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

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
