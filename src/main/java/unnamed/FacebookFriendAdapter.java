package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import print.io.R;
import print.io.beans.FacebookFriend;
import print.io.imageloader.MyImageView;

/**
 * The friend list, one row a friend with picture and name. The filter keeps friends whose name
 * contains the typed text (any case); positions count in the filtered list.
 */
public class FacebookFriendAdapter extends BaseAdapter implements Filterable {

	private final ArrayList<FacebookFriend> friends;
	private ArrayList<FacebookFriend> shown;
	private final LayoutInflater inflater;
	private final Context context;
	private final int textColor;
	private final int pictureSize;
	private Filter filter;

	public FacebookFriendAdapter(Context context, ArrayList<FacebookFriend> friends, int textColor) {
		this.context = context;
		this.friends = friends;
		this.shown = friends;
		this.textColor = textColor;
		inflater = LayoutInflater.from(context);
		pictureSize = AppUtils.dpToPx(context, 48);
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_facebook_friend, parent, false);
		FacebookFriend friend = shown.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.textview_friend_name);
		name.setText(friend.getName());
		name.setTextColor(textColor);
		ImageLoader.loadImage(context, FacebookFriend.getUserProfileImage(friend.getFriendId()),
				(MyImageView) convertView.findViewById(R.id.imageview_image), ScaleType.CENTER_CROP,
				R.drawable.placeholder_featured, ScaleType.CENTER_CROP, pictureSize, null);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
					ArrayList<FacebookFriend> matches = new ArrayList<FacebookFriend>();
					for (FacebookFriend friend : friends) {
						if (friend.getName() != null && friend.getName().toLowerCase(Locale.getDefault()).contains(text))
							matches.add(friend);
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					shown = (ArrayList<FacebookFriend>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
