/*
 * Wraps a local file. The same path is stored in both URL fields, and width and height are kept
 * exactly as given.
 */
package print.io.beans;

/**
 * A device image. The file path serves as image and thumbnail URL, and keys the selection.
 */
public class PhonePhoto extends IPhotoData {

	private int width;
	private int height;

	public PhonePhoto(String path, int width, int height) {
		this.imageUrl = path;
		this.thumbnailUrl = path;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
