package unnamed;

import android.app.Activity;

import com.facebook.Session;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.FacebookAlbum;
import print.io.beans.FacebookPhoto;

/**
 * Facebook albums and photos from the Graph API at getGraphUrl(), through the active session.
 * albums and photos hold the last lists loaded.
 */
public class FacebookGraph {

	private static String graphUrl = "https://graph.facebook.com";

	/** Re-logins tried by the picker since the source was last tapped. */
	public static int retryCount;
	/** Extra permission requests since the side menu's last login tap. */
	public static int loginAttempts;
	public static boolean pendingPublishReauthorization;
	public static ArrayList<FacebookAlbum> albums = new ArrayList<FacebookAlbum>();
	public static ArrayList<FacebookPhoto> photos = new ArrayList<FacebookPhoto>();

	public static String getGraphUrl() {
		return graphUrl;
	}

	/** Base address of the Graph API, e.g. a replacement service. */
	public static void setGraphUrl(String url) {
		graphUrl = url;
	}

	/** The picture of a Graph object (user, album cover, photo); null for none ("0"). */
	public static String getPictureUrl(String objectId) {
		return objectId == null || "0".equals(objectId) ? null : graphUrl + "/" + objectId + "/picture";
	}

	public static boolean isLoggedIn() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	/** Drops the answers of requests still running. */
	public static void cancelRequests() {
		// TODO (phase 2) together with the requests
	}

	/**
	 * Signs in if needed and puts a new list of the user's albums into albums, for "me" with the
	 * pseudo album "friends" first. Reports (completed, loggedin, errorCode, message); errorCode -1
	 * is a cancelled sign-in. TODO listing (phase 2).
	 */
	public static void loadAlbums(Activity activity, String userId, FacebookLoginCallback<String> callback) {
		callback.onResponse(true, false, 0, activity.getString(R.string.photo_source_login_failed, activity.getString(R.string.facebook)));
	}

	/** Fills photos with an album's photos ("me": photos of the user). TODO listing (phase 2). */
	public static void loadPhotos(Activity activity, String albumId, ResultCallback callback) {
		callback.onResult(false, null);
	}

	/** Posts the text to the user's feed. TODO (phase 2). */
	public static void share(Activity activity, String text, Session session, ResultCallback callback) {
		callback.onResult(false, null);
	}
}
