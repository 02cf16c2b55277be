/*
 * Passes Photobucket photos and the current selection straight to AlbumPhotoAdapter; the drawing
 * and the selection marking happen in the base classes.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.beans.PhotobucketPhoto;
import print.io.beans.GenericPhoto;

/**
 * Photos of a Photobucket album, after the back cell; pages are appended to getItems().
 */
public class PhotobucketPhotoAdapter extends AlbumPhotoAdapter<PhotobucketPhoto> {

	public PhotobucketPhotoAdapter(Context context, ArrayList<PhotobucketPhoto> photos, LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		super(context, photos, selectedPhotos);
	}
}
