/*
 * Holds one list of photo items and draws each as a grid cell. setData and setSelectedPhotos copy
 * the selection state onto the items themselves, matching by image URL, and getView reads that
 * state to show the overlay and the pick number. Thumbnails load at a third of the screen width.
 * Cells without a photo or a thumbnail URL get the back drawable instead.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import print.io.R;
import print.io.beans.GenericPhoto;
import print.io.beans.IPhotoData;
import print.io.imageloader.MyImageView;

/**
 * Grid of pickable photos. A picked photo shows an overlay and its 1-based pick number; a cell
 * with no photo, or with no thumbnail, shows the back picture.
 */
public abstract class PhotoSelectionAdapter<T extends IPhotoData> extends BaseAdapter {

	/**
	 * Starts empty so that getCount works before setData is called.
	 */
	ArrayList<T> items = new ArrayList<T>();
	LayoutInflater inflater;
	Context context;
	int thumbnailSize;
	Drawable headerDrawable;

	public PhotoSelectionAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// A 1080-pixel-wide screen gives a 360-pixel load size.
		thumbnailSize = AppUtils.getScreenWidth(context) / 3;
		headerDrawable = context.getResources().getDrawable(R.drawable.icon_back_corner);
	}

	PhotoSelectionAdapter(Context context, ArrayList<T> items, LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		this(context);
		setData(items, selectedPhotos);
	}

	/** Takes the list (not a copy) and marks it against the selection. */
	public void setData(ArrayList<T> items, LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		this.items = items;
		setSelectedPhotos(selectedPhotos);
	}

	public List<T> getItems() {
		return items;
	}

	/**
	 * Marks the items found in the selection, keyed by image URL, and restores their pick index.
	 */
	public void setSelectedPhotos(LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		// The map must be non-null. Every item is reset, so an item dropped from the selection is
		// unmarked here; its old index is kept but no longer shown.
		for (T item : items) {
			GenericPhoto photo = selectedPhotos.get(item.getImageUrl());
			item.setSelected(photo != null);
			if (photo != null)
				item.setIndexOfPhoto(photo.getIndexOfPhoto());
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.grid_item_image_upload, parent, false);
		MyImageView thumbnail = (MyImageView) convertView.findViewById(R.id.imageview_image);
		IPhotoData photo = (IPhotoData) getItem(position);
		// A recycled cell may still have a load under way for its earlier photo, so that load is
		// cancelled before the back picture is set, centered.
		if (photo == null || photo.getThumbnailUrl() == null) {
			ImageLoader.cancel(thumbnail);
			thumbnail.setScaleType(ScaleType.CENTER);
			thumbnail.setImageDrawable(headerDrawable);
		} else
			ImageLoader.loadImage(context, photo.getThumbnailUrl(), thumbnail, ScaleType.CENTER_CROP,
					R.drawable.placeholder_featured, ScaleType.CENTER_CROP, thumbnailSize, null);
		boolean picked = photo != null && photo.isSelected();
		TextView indexText = (TextView) convertView.findViewById(R.id.textview_image_index);
		// The stored index is 0-based: index 2 shows "3". Unpicked cells get null text.
		indexText.setText(picked ? String.valueOf(photo.getIndexOfPhoto() + 1) : null);
		// INVISIBLE rather than GONE keeps the cell's layout the same whether or not the photo is
		// picked.
		AppUtils.setViewsVisibility(picked ? View.VISIBLE : View.INVISIBLE, indexText,
				convertView.findViewById(R.id.overlay_translucent));
		return convertView;
	}
}
