/*
 * Keeps the two URLs exactly as given; nothing is checked or derived.
 */
package print.io.beans;

/**
 * An image URI the host passed with PIO.setImageUris.
 */
public class PreselectedPhoto extends IPhotoData {

	public PreselectedPhoto(String imageUrl, String thumbnailUrl) {
		this.imageUrl = imageUrl;
		this.thumbnailUrl = thumbnailUrl;
	}
}
