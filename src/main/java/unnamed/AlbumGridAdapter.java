/*
 * Shows Facebook albums as grid cells, each with a thumbnail, a name and a photo count. When
 * showMeAlbum is true, the constructor puts a made-up "me" album at index 0 of the caller's list
 * and starts an async Graph request that later sets its picture and refreshes the grid. When it is
 * false, position 0 is instead a back cell with no album, so getCount and getItem shift every
 * album by one. getView reuses inflated cells through a ViewHolder kept in the view tag.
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

import com.facebook.Request;
import com.facebook.Request.GraphUserCallback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.FacebookAlbum;
import print.io.beans.FacebookFriend;
import print.io.imageloader.MyImageView;

public class AlbumGridAdapter extends BaseAdapter implements GridAdapter {
	private LayoutInflater inflater;
	private ArrayList<FacebookAlbum> albums;
	private boolean showMeAlbum;
	/**
	 * Set again on every getView call, so it only ever holds the album of the cell bound most
	 * recently.
	 */
	private FacebookAlbum currentAlbum;
	private Context context;
	private Drawable backDrawable;
	/**
	 * A third of the screen width in pixels, for example 1080 / 3 = 360, used as the thumbnail
	 * load size.
	 */
	private int thumbnailSize;

	class ViewHolder {
		MyImageView imageView;
		TextView albumNameView;
		TextView photosCountView;
	}

	public AlbumGridAdapter(Context c, ArrayList<FacebookAlbum> albums, boolean showMeAlbum) {
		thumbnailSize = AppUtils.getScreenWidth(c) / 3;
		this.context = c;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showMeAlbum = showMeAlbum;
		if (showMeAlbum) {
			// This adds to the list the caller passed in, not to a copy; a photo count of -1 tells
			// getView to hide the count text.
			albums.add(0, new FacebookAlbum("me", "0", c.getString(R.string.facebook_photos_of_me), -1));
			loadMeAlbumPicture();
		}
		this.albums = albums;
		backDrawable = c.getResources().getDrawable(R.drawable.icon_back_corner);
	}

	private void loadMeAlbumPicture() {
		Request request = Request.newMeRequest(Session.getActiveSession(), new GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user != null) {
					// Index 0 is the "me" album inserted by the constructor, and the adapter is
					// refreshed so the grid shows the new picture.
					albums.get(0).setPicture(FacebookFriend.getUserProfileImage(user.getId()));
					AlbumGridAdapter.this.notifyDataSetChanged();
				}
			}
		});
		Request.executeBatchAsync(request);
	}

	@Override
	public int getCount() {
		if (showMeAlbum) {
			return albums.size();
		} else {
			// One extra cell for the back entry at position 0, so 5 albums give 6 cells.
			return albums.size() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		if (showMeAlbum) {
			return albums.get(position);
		} else {
			if (position == 0) {
				return null;
			} else {
				// Position 0 is the back cell, so position 3 shows albums.get(2).
				return albums.get(position - 1);
			}
		}
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so no cell can be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View v = null;
		if (convertView != null) {
			v = convertView;
			holder = (ViewHolder) v.getTag();

		} else {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.grid_item_album, parent, false);
			holder.imageView = (MyImageView) v.findViewById(R.id.imageview_image);
			holder.albumNameView = (TextView) v.findViewById(R.id.textview_album_name);
			holder.photosCountView = (TextView) v.findViewById(R.id.textview_photos_count);
			v.setTag(holder);
		}
		// The result is null only for the back cell (position 0 when showMeAlbum is false).
		currentAlbum = (FacebookAlbum) getItem(position);
		if (null != currentAlbum) {
			ImageLoader.loadImage(context, currentAlbum.getPicture(), holder.imageView, ScaleType.CENTER_CROP,
					R.drawable.placeholder_featured, ScaleType.CENTER_CROP, thumbnailSize, null);
			holder.albumNameView.setText(currentAlbum.getName());
			holder.albumNameView.setVisibility(View.VISIBLE);
			// The value -1 comes only from the made-up "me" album; INVISIBLE hides the count but
			// keeps its space in the layout.
			if (currentAlbum.getPhotosCount() == -1) {
				holder.photosCountView.setVisibility(View.INVISIBLE);
			} else {
				holder.photosCountView.setVisibility(View.VISIBLE);
				holder.photosCountView.setText(Integer.toString(currentAlbum.getPhotosCount()));
			}
		} else {
			// A reused cell may have been bound to an album before, so ImageLoader.cancel is
			// called on its image view before the back icon is set.
			ImageLoader.cancel(holder.imageView);
			holder.imageView.setScaleType(ScaleType.CENTER);
			holder.imageView.setImageDrawable(backDrawable);
			holder.albumNameView.setVisibility(View.INVISIBLE);
			holder.photosCountView.setVisibility(View.INVISIBLE);
		}

		return v;
	}

}
