/*
 * Facebook album photos shown by the album grid adapter unchanged; only the photo type is fixed
 * here.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.beans.FacebookPhoto;
import print.io.beans.GenericPhoto;

/**
 * Photos of a Facebook album, after the back cell.
 */
public class FacebookPhotoAdapter extends AlbumPhotoAdapter<FacebookPhoto> {

	public FacebookPhotoAdapter(Context context, ArrayList<FacebookPhoto> photos, LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		super(context, photos, selectedPhotos);
	}
}
