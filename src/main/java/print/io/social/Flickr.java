package print.io.social;

import android.content.Context;

import print.io.R;

import unnamed.AppUtils;
import unnamed.ResultCallback;

/**
 * Flickr sign-in and the signed-in user's photo list. The access token is kept in the app's
 * preferences.
 */
public class Flickr {

	private static final String TOKEN_KEY = "flickr_access_token";

	private static String apiUrl = "https://api.flickr.com";

	public static String getApiUrl() {
		return apiUrl;
	}

	/** Base address of the Flickr API, e.g. a replacement service. */
	public static void setApiUrl(String url) {
		apiUrl = url;
	}

	public static boolean isLoggedIn(Context context) {
		return AppUtils.getPrefs(context).getString(TOKEN_KEY, null) != null;
	}

	public static void logout(Context context) {
		AppUtils.getPrefs(context).edit().remove(TOKEN_KEY).commit();
	}

	// TODO sign-in (phase 2): until then it reports failure.
	public static void login(Context context, ResultCallback callback) {
		callback.onResult(false, context.getString(R.string.photo_source_login_failed, context.getString(R.string.flickr)));
	}

	/** Reports the raw REST answer ("stat", "photos.photo[]"). TODO listing (phase 2). */
	public static void loadPhotos(Context context, ResultCallback callback) {
		callback.onResult(false, null);
	}
}
