/*
 * Signs in to Dropbox with the app's client credentials and lists folders through
 * RestClient.asyncGet. The token lives in the app's preferences under one key; isLoggedIn checks
 * for it and logout deletes it. listFolder reads it again and saves it in listingToken, which
 * getFileUrl and getThumbnailUrl append to their URLs, so those two need a listFolder call first.
 */
package print.io.social;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import print.io.PIO;
import print.io.R;
import print.io.network.RestClient;

import unnamed.AppUtils;
import unnamed.HttpCall;
import unnamed.ResultCallback;

/**
 * Dropbox sign-in and folder listing ("contents[]" of folders and files). The access token is
 * kept in the app's preferences; file and thumbnail URLs carry the token of the last listing.
 */
public class Dropbox {

	private static final String TOKEN_KEY = "dropbox_access_token";

	/**
	 * Not final so setApiUrl can point both bases elsewhere.
	 */
	private static String apiUrl = "https://api.dropbox.com";
	private static String contentUrl = "https://api-content.dropbox.com";
	/**
	 * null until the first listFolder, then the token read at the most recent listing.
	 */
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

	/** Gets an OAuth 2 access token for the app's consumer key and secret. */
	public static void login(final Context context, final ResultCallback callback) {
		Bundle params = new Bundle();
		params.putString("grant_type", "client_credentials");
		params.putString("client_id", PIO.getDropboxConsumerKey());
		params.putString("client_secret", PIO.getDropboxConsumerSecret());
		HttpCall.send("POST", apiUrl + "/1/oauth2/token", params, new HttpCall.Callback() {
			@Override
			public void onResponse(int code, String body) {
				// The callback gets true exactly when storeToken returns a null message, and that
				// message otherwise.
				String error = HttpCall.storeToken(context, TOKEN_KEY, code, body, R.string.dropbox);
				callback.onResult(error == null, error);
			}
		});
	}

	/** Lists a folder, the root for a null path: the metadata JSON, or one with an "error". */
	public static void listFolder(Context context, String path, ResultCallback callback) {
		listingToken = AppUtils.getPrefs(context).getString(TOKEN_KEY, null);
		Bundle params = new Bundle();
		params.putString("list", "true");
		params.putString("access_token", listingToken);
		// Uri.encode keeps '/' as is, so "/My Photos" becomes "/My%20Photos" after the metadata
		// path; a null path lists the root "/".
		RestClient.asyncGet(apiUrl + "/1/metadata/auto" + Uri.encode(path == null ? "/" : path, "/"), params, callback);
	}

	public static String getFileUrl(String path) {
		// Uses listingToken rather than the current preference, so a logout or new login after the
		// listing does not change these URLs.
		return contentUrl + "/1/files/auto" + Uri.encode(path, "/") + "?access_token=" + listingToken;
	}

	public static String getThumbnailUrl(String path) {
		return contentUrl + "/1/thumbnails/auto" + Uri.encode(path, "/") + "?size=l&access_token=" + listingToken;
	}
}
