/*
 * Shifts an album's photos down one place so the grid can show a back cell first. Selection state
 * and cell views come from PhotoSelectionAdapter.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.beans.GenericPhoto;
import print.io.beans.IPhotoData;

/**
 * A photo grid of an album: position 0 is the back cell, so photo i sits at position i + 1. When
 * the back cell is all it holds, the album has no printable media.
 */
public abstract class AlbumPhotoAdapter<T extends IPhotoData> extends PhotoSelectionAdapter<T> {

	AlbumPhotoAdapter(Context context, ArrayList<T> items, LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		super(context, items, selectedPhotos);
	}

	@Override
	public int getCount() {
		// One more than the number of photos, so an empty album still counts 1.
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 maps to null; position 3 maps to photo 2.
		return position == 0 ? null : items.get(position - 1);
	}
}
