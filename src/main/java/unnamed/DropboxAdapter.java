/*
 * Gives Dropbox entries two view types. Files are type 0 and are drawn by the base photo-selection
 * adapter. Directories are type 1 and get a folder tile built here, labelled with the last segment
 * of their path.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.R;
import print.io.beans.DropboxItem;
import print.io.beans.GenericPhoto;

/**
 * A Dropbox folder: subfolders as folder tiles with their name, files as photo cells. A back
 * placeholder the caller puts at position 0 shows the back picture.
 */
public class DropboxAdapter extends PhotoSelectionAdapter<DropboxItem> {

	public DropboxAdapter(Context context, ArrayList<DropboxItem> items, LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		super(context, items, selectedPhotos);
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep recycled folder tiles apart from photo cells, so the convertView that
		// getView receives always fits the item's kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must match the branch in getView: type 1 for exactly the items that take the folder
		// path.
		return items.get(position).isDir() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DropboxItem item = items.get(position);
		if (!item.isDir())
			return super.getView(position, convertView, parent);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.grid_item_album, parent, false);
		ImageView icon = (ImageView) convertView.findViewById(R.id.imageview_image);
		// CENTER shows the folder icon at its own size instead of stretching it to the cell.
		icon.setScaleType(ScaleType.CENTER);
		icon.setImageResource(R.drawable.icon_folder);
		// The label is the text after the last '/'. For example, "/Photos/Trip" gives "Trip". A
		// path with no slash gives the whole path, because lastIndexOf returns -1.
		String path = item.getImageUrl();
		((TextView) convertView.findViewById(R.id.textview_album_name)).setText(path.substring(path.lastIndexOf('/') + 1));
		// A folder has no photo count. INVISIBLE keeps the view's space in the layout, where GONE
		// would remove it.
		convertView.findViewById(R.id.textview_photos_count).setVisibility(View.INVISIBLE);
		return convertView;
	}
}
