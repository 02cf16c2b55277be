/*
 * Subclasses set the protected URL fields in their constructors. The pick index and the selected
 * flag change only through the setters. Until they are set, indexOfPhoto is 0 and selected is
 * false.
 */
package print.io.beans;

/**
 * Base of every photo the picker shows or hands on: the image and thumbnail URLs, the pick order
 * (0-based) and whether the photo is picked in the grid.
 */
public abstract class IPhotoData {

	protected String imageUrl;
	protected String thumbnailUrl;
	protected int indexOfPhoto;
	protected boolean selected;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getIndexOfPhoto() {
		return indexOfPhoto;
	}

	public void setIndexOfPhoto(int indexOfPhoto) {
		this.indexOfPhoto = indexOfPhoto;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
