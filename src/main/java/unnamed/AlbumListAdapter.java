/*
 * Base grid adapter for albums of any source type A. Subclasses say how to read an album's title,
 * photo count and cover URL, and getView turns those into a grid_item_album cell. The album list
 * is kept as given and read on every call, so its size drives getCount.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.List;

import print.io.R;
import print.io.imageloader.MyImageView;

/**
 * Grid of a photo source's albums: cover thumbnail, title and photo count. getItem returns the
 * album.
 */
abstract class AlbumListAdapter<A> extends BaseAdapter {

	private final List<A> albums;
	private final LayoutInflater inflater;
	private final Context context;
	private final int thumbnailSize;

	AlbumListAdapter(Context context, List<A> albums) {
		this.context = context;
		this.albums = albums;
		inflater = LayoutInflater.from(context);
		// Computed once from the screen width and passed as the load size of every cover; a 1080
		// px screen gives 360 px.
		thumbnailSize = AppUtils.getScreenWidth(context) / 3;
	}

	abstract String getTitle(A album);

	abstract int getPhotosCount(A album);

	abstract String getThumbnailUrl(A album);

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.grid_item_album, parent, false);
		// Read directly from the list; getItem returns the same object, typed only as Object.
		A album = albums.get(position);
		// Loading starts on every bind, so a recycled cell shows its new album's cover;
		// placeholder_featured is passed along with the URL. The count goes through
		// Integer.toString because setText with an int would treat it as a resource id.
		ImageLoader.loadImage(context, getThumbnailUrl(album), (MyImageView) convertView.findViewById(R.id.imageview_image),
				ScaleType.CENTER_CROP, R.drawable.placeholder_featured, ScaleType.CENTER_CROP, thumbnailSize, null);
		((TextView) convertView.findViewById(R.id.textview_album_name)).setText(getTitle(album));
		((TextView) convertView.findViewById(R.id.textview_photos_count)).setText(Integer.toString(getPhotosCount(album)));
		return convertView;
	}
}
