/*
 * Extends PhotoSelectionAdapter directly, so the cells are exactly the host's photos, marked
 * against the given selection when the adapter is built.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.beans.PreselectedPhoto;
import print.io.beans.GenericPhoto;

/**
 * The host's preselected photos, no back cell.
 */
public class PreselectedPhotoAdapter extends PhotoSelectionAdapter<PreselectedPhoto> {

	public PreselectedPhotoAdapter(Context context, ArrayList<PreselectedPhoto> photos, LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		super(context, photos, selectedPhotos);
	}
}
