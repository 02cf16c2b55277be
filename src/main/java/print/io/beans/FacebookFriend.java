/*
 * Name and id of a Facebook friend. The static helper builds a profile picture URL for any user id
 * through FacebookGraph.getPictureUrl.
 */
package print.io.beans;

import unnamed.FacebookGraph;

public class FacebookFriend {

	private String name;
	private String friendId;

	public FacebookFriend(String name, String friendId) {
		this.name = name;
		this.friendId = friendId;
	}

	public String getName() {
		return name;
	}

	public String getFriendId() {
		return friendId;
	}

	public static String getUserProfileImage(String userId) {
		return FacebookGraph.getPictureUrl(userId);
	}
}
