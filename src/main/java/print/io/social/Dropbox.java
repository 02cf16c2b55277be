package print.io.social;

import android.content.Context;
import android.net.Uri;

import print.io.R;

import unnamed.AppUtils;
import unnamed.ResultCallback;

/**
 * Dropbox sign-in and folder listing ("contents[]" of folders and files). The access token is
 * kept in the app's preferences; file and thumbnail URLs carry the token of the last listing.
 */
public class Dropbox {

	private static final String TOKEN_KEY = "dropbox_access_token";

	private static String apiUrl = "https://api.dropbox.com";
	private static String contentUrl = "https://api-content.dropbox.com";
	private static String listingToken;

	public static String getApiUrl() {
		return apiUrl;
	}

	/** Base addresses of the Dropbox API and of its file content, e.g. a replacement service. */
	public static void setApiUrl(String api, String content) {
		apiUrl = api;
		contentUrl = content;
	}

	public static boolean isLoggedIn(Context context) {
		return AppUtils.getPrefs(context).getString(TOKEN_KEY, null) != null;
	}

	public static void logout(Context context) {
		AppUtils.getPrefs(context).edit().remove(TOKEN_KEY).commit();
	}

	// TODO sign-in (phase 2): until then it reports failure.
	public static void login(Context context, ResultCallback callback) {
		callback.onResult(false, context.getString(R.string.photo_source_login_failed, context.getString(R.string.dropbox)));
	}

	/** Lists a folder, the root for a null path. TODO listing (phase 2). */
	public static void listFolder(Context context, String path, ResultCallback callback) {
		listingToken = AppUtils.getPrefs(context).getString(TOKEN_KEY, null);
		callback.onResult(false, null);
	}

	public static String getFileUrl(String path) {
		return contentUrl + "/1/files/auto" + Uri.encode(path, "/") + "?access_token=" + listingToken;
	}

	public static String getThumbnailUrl(String path) {
		return contentUrl + "/1/thumbnails/auto" + Uri.encode(path, "/") + "?size=l&access_token=" + listingToken;
	}
}
