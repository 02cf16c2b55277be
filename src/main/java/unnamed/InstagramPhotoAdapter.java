/*
 * Instagram media shown by the plain photo-selection adapter; only the photo type is fixed here.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.beans.InstagramPhoto;
import print.io.beans.GenericPhoto;

/**
 * Instagram media, no back cell.
 */
public class InstagramPhotoAdapter extends PhotoSelectionAdapter<InstagramPhoto> {

	public InstagramPhotoAdapter(Context context, ArrayList<InstagramPhoto> photos, LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		super(context, photos, selectedPhotos);
	}
}
