package print.io.social;

import android.app.Activity;
import android.content.Context;

import print.io.R;

import unnamed.AppUtils;
import unnamed.ResultCallback;

/**
 * Instagram sign-in. The access token is kept in the app's preferences; the media list is read
 * by the picker from getApiUrl().
 */
public class Instagram {

	private static final String TOKEN_KEY = "instagram_access_token";

	private static String apiUrl = "https://api.instagram.com";

	public static String getApiUrl() {
		return apiUrl;
	}

	/** Base address of the Instagram API, e.g. a replacement service. */
	public static void setApiUrl(String url) {
		apiUrl = url;
	}

	public static String getAccessToken(Context context) {
		return AppUtils.getPrefs(context).getString(TOKEN_KEY, null);
	}

	public static boolean isLoggedIn(Context context) {
		return getAccessToken(context) != null;
	}

	public static void logout(Context context) {
		AppUtils.getPrefs(context).edit().remove(TOKEN_KEY).commit();
	}

	// TODO sign-in (phase 2): until then it reports failure.
	public static void login(Activity activity, ResultCallback callback) {
		callback.onResult(false, activity.getString(R.string.photo_source_login_failed, activity.getString(R.string.instagram)));
	}
}
