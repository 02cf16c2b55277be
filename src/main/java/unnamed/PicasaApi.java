/*
 * Static calls around one shared base URL. login posts a client-credentials token request and
 * stores the answer through HttpCall.storeToken. The feed calls add the stored token to GET
 * requests made by RestClient and pass RestClient's outcome to the callback as given.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import print.io.R;
import print.io.network.RestClient;

/**
 * Picasa sign-in and album feeds (GData JSON "feed.entry[]"). The access token is kept in the
 * app's preferences. An answer starting "Token invalid" is passed on as a success, so the picker
 * can sign in again.
 */
public class PicasaApi {

	private static final String TOKEN_KEY = "picasa_access_token";
	private static final String FEED = "/data/feed/api/user/default";

	/**
	 * Static and changeable, so setApiUrl redirects every later call in the process.
	 */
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
		// Storing null through the editor removes the key, and the missing key is what isLoggedIn
		// tests for.
		AppUtils.getPrefs(context).edit().putString(TOKEN_KEY, token).commit();
	}

	public static boolean isLoggedIn(Context context) {
		return AppUtils.getPrefs(context).getString(TOKEN_KEY, null) != null;
	}

	public static void logout(Context context) {
		setToken(context, null);
	}

	/** Gets an OAuth 2 access token for the Picasa scope; there is no app key for Picasa. */
	public static void login(final Context context, final ResultCallback callback) {
		Bundle params = new Bundle();
		params.putString("grant_type", "client_credentials");
		params.putString("scope", "https://picasaweb.google.com/data/");
		HttpCall.send("POST", apiUrl + "/oauth2/token", params, new HttpCall.Callback() {
			@Override
			public void onResponse(int code, String body) {
				String error = HttpCall.storeToken(context, TOKEN_KEY, code, body, R.string.picasa);
				// The callback's text is null on success and the error message otherwise.
				callback.onResult(error == null, error);
			}
		});
	}

	public static void loadAlbums(Context context, ResultCallback callback) {
		// Requests go out even while signed out; the access_token parameter then carries null.
		RestClient.asyncGet(apiUrl + FEED, feedParams(context), callback);
	}

	public static void loadAlbumPhotos(Context context, String albumId, ResultCallback callback) {
		Bundle params = feedParams(context);
		params.putString("kind", "photo");
		RestClient.asyncGet(apiUrl + FEED + "/albumid/" + Uri.encode(albumId), params, callback);
	}

	private static Bundle feedParams(Context context) {
		Bundle params = new Bundle();
		params.putString("alt", "json");
		params.putString("access_token", AppUtils.getPrefs(context).getString(TOKEN_KEY, null));
		return params;
	}
}
