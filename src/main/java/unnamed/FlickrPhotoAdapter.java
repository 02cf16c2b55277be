/*
 * Flickr photos shown by the plain photo-selection adapter; only the photo type is fixed here.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.beans.FlickrPhoto;
import print.io.beans.GenericPhoto;

/**
 * Flickr photos, no back cell.
 */
public class FlickrPhotoAdapter extends PhotoSelectionAdapter<FlickrPhoto> {

	public FlickrPhotoAdapter(Context context, ArrayList<FlickrPhoto> photos, LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		super(context, photos, selectedPhotos);
	}
}
