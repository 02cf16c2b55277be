package unnamed;

import android.content.Context;

import print.io.R;

/**
 * Picasa sign-in and album feeds (GData JSON "feed.entry[]"). The access token is kept in the
 * app's preferences. An answer starting "Token invalid" is passed on as a success, so the picker
 * can sign in again.
 */
public class PicasaApi {

	private static final String TOKEN_KEY = "picasa_access_token";

	private static String apiUrl = "https://picasaweb.google.com";

	public static String getApiUrl() {
		return apiUrl;
	}

	/** Base address of the Picasa API, e.g. a replacement service. */
	public static void setApiUrl(String url) {
		apiUrl = url;
	}

	/** Stores the token; null clears it. */
	public static void setToken(Context context, String token) {
		AppUtils.getPrefs(context).edit().putString(TOKEN_KEY, token).commit();
	}

	public static boolean isLoggedIn(Context context) {
		return AppUtils.getPrefs(context).getString(TOKEN_KEY, null) != null;
	}

	public static void logout(Context context) {
		setToken(context, null);
	}

	// TODO sign-in (phase 2): until then it reports failure.
	public static void login(Context context, ResultCallback callback) {
		callback.onResult(false, context.getString(R.string.photo_source_login_failed, context.getString(R.string.picasa)));
	}

	/** TODO listing (phase 2). */
	public static void loadAlbums(Context context, ResultCallback callback) {
		callback.onResult(false, null);
	}

	/** TODO listing (phase 2). */
	public static void loadAlbumPhotos(Context context, String albumId, ResultCallback callback) {
		callback.onResult(false, null);
	}
}
