/*
 * Fills friend rows on top of the name-filtering base adapter. getName supplies the text the
 * filter matches, and getView fills each row from getItem, so a row shows the friend at that
 * position of the filtered list. The name is drawn in the colour passed in, and the profile
 * picture is loaded from the friend id, cropped to fill.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.FacebookFriend;
import print.io.imageloader.MyImageView;

/**
 * The friend list, one row a friend with picture and name. The filter keeps friends whose name
 * contains the typed text (any case); positions count in the filtered list.
 */
public class FacebookFriendAdapter extends NameFilterAdapter<FacebookFriend> {

	private final int textColor;
	private final int pictureSize;

	public FacebookFriendAdapter(Context context, ArrayList<FacebookFriend> friends, int textColor) {
		super(context, friends);
		this.textColor = textColor;
		// 48dp converted to pixels once, so every row asks the image loader for the same size.
		pictureSize = AppUtils.dpToPx(context, 48);
	}

	@Override
	protected String getName(FacebookFriend friend) {
		// A friend without a name becomes "", so the filter never has to match against null.
		return friend.getName() != null ? friend.getName() : "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_facebook_friend, parent, false);
		FacebookFriend friend = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.textview_friend_name);
		name.setText(friend.getName());
		name.setTextColor(textColor);
		// Both the placeholder and the loaded picture are centre-cropped, so the row keeps the
		// same look while the image loads.
		ImageLoader.loadImage(context, FacebookFriend.getUserProfileImage(friend.getFriendId()),
				(MyImageView) convertView.findViewById(R.id.imageview_image), ScaleType.CENTER_CROP,
				R.drawable.placeholder_featured, ScaleType.CENTER_CROP, pictureSize, null);
		return convertView;
	}
}
