/*
 * Feeds a photo grid from a Cursor. The constructor reads column 1 of each row as a path on the
 * thread started by AppUtils.startThread, and marks paths found in selectedPhotos with their
 * stored index. It then posts the batch through a Handler that appends it to items and refreshes
 * the grid. Position 0 is a header cell with no photo, so getCount adds one, getItem shifts the
 * other positions down, and bind draws the header for it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.R;
import print.io.beans.GenericPhoto;
import print.io.beans.PhonePhoto;
import print.io.imageloader.MyImageView;

public class PhonePhotoAdapter extends PhotoSelectionAdapter<PhonePhoto>
{

	public PhonePhotoAdapter(final Context context, final Cursor cursor,
			final LinkedHashMap<String, GenericPhoto> selectedPhotos) {
		super(context);
		items = new ArrayList<PhonePhoto>();
		// A no-argument Handler is tied to the constructing thread's Looper. The constructor must
		// therefore run on a thread with a Looper, and items is then appended on that thread
		// rather than on the worker.
		final Handler handler = new Handler();
		AppUtils.startThread(new Runnable() {
			// Rows are gathered here first, so the adapter's items list is not touched until the
			// posted runnable runs.
			private ArrayList<PhonePhoto> photos = new ArrayList<PhonePhoto>();
			@Override
			public void run() {
				// With a null cursor nothing is posted, and the grid shows only the header cell.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(1);
						if (path != null) {
							PhonePhoto photo = new PhonePhoto(path, 0, 0);
							if (selectedPhotos.containsKey(path)) {
								photo.setSelected(true);
								// The index is copied from the earlier selection, so its numbering
								// survives reopening the grid.
								photo.setIndexOfPhoto(selectedPhotos.get(path).getIndexOfPhoto());
							}
							photos.add(photo);
						}
					}
					// The post happens once, after the whole cursor has been read, so the grid
					// fills in a single update.
					handler.post(new Runnable() {
						@Override
						public void run() {
							items.addAll(photos);
							notifyDataSetChanged();
						}
					});

				}
			}
		});
	}

	@Override
	public int getCount() {
		// The extra cell is the header. For example, 5 photos give 6 cells.
		return 1 + items.size();
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return null;
		} else {
			// For example, position 3 returns items.get(2).
			return items.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null) {
			// The tag is the ViewHolder that was set when this view was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.grid_item_image_upload, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		viewHolder.bind(position);
		return convertView;
	}

	/// Holds the view for an individual image descriptor
	class ViewHolder {
		private MyImageView thumbnail;
		private View selectedOverlay;
		private TextView indexText;

		public ViewHolder(View convertView) {
			thumbnail = (MyImageView) convertView.findViewById(R.id.imageview_image);
			selectedOverlay = convertView.findViewById(R.id.overlay_translucent);
			indexText = (TextView) convertView.findViewById(R.id.textview_image_index);
		}

		public void bind(int position) {
			PhonePhoto photo = (PhonePhoto) getItem(position);
			if (photo != null){
				ImageLoader.loadImage(context,
						photo.getThumbnailUrl(),
						thumbnail,
						ImageView.ScaleType.CENTER_CROP,
						R.drawable.placeholder_featured,
						ImageView.ScaleType.CENTER_CROP,
						thumbnailSize,
						null);
				if (photo.isSelected()) {
					selectedOverlay.setVisibility(View.VISIBLE);
					indexText.setVisibility(View.VISIBLE);
					// One is added to the zero-based index, so the first selected photo reads 1.
					indexText.setText(String.valueOf(photo.getIndexOfPhoto() + 1));				} else {
					selectedOverlay.setVisibility(View.INVISIBLE);
					indexText.setVisibility(View.INVISIBLE);
				}
			}else{
				// Cancelling the pending load keeps a late thumbnail from replacing the header
				// drawable on a recycled view.
				ImageLoader.cancel(thumbnail);
				thumbnail.setScaleType(ImageView.ScaleType.CENTER);
				thumbnail.setImageDrawable(headerDrawable);
				// The first cell shows the header drawable without selection UI
				selectedOverlay.setVisibility(View.INVISIBLE);
				indexText.setVisibility(View.INVISIBLE);
			}
		}
	}
}
