/*
 * Passes Picasa photos and the current selection straight to AlbumPhotoAdapter, which does the
 * drawing and the marking.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.beans.PicasaPhoto;
import print.io.beans.GenericPhoto;

/**
 * Photos of a Picasa album, after the back cell.
 */
public class PicasaPhotoAdapter extends AlbumPhotoAdapter<PicasaPhoto> {

	public PicasaPhotoAdapter(Context context, ArrayList<PicasaPhoto> photos, LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		super(context, photos, selectedPhotos);
	}
}
