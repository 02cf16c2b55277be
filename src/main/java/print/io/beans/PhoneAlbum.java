/*
 * Built empty and filled by setters, so id, title and thumbnail stay null until set. count starts
 * at 1 and each incCount call adds one. For example, a bucket of three images needs two calls to
 * reach a count of 3.
 */
package print.io.beans;

/**
 * A media store bucket. It is created for its first image, so the count starts at 1.
 */
public class PhoneAlbum {

	private String id;
	private String title;
	private String thumbnailUrl;
	private int count = 1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public int getCount() {
		return count;
	}

	public void incCount() {
		count++;
	}
}
