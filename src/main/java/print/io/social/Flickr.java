/*
 * Signs in to Flickr and fetches the user's photos, signing both requests the OAuth 1.0a PLAINTEXT
 * way: the signature is the consumer secret, '&', and the token secret. login stores the access
 * token and its secret in the app's preferences; loadPhotos reads them back, so it needs a
 * successful login first. Photos come back through RestClient.asyncGet as the service's JSON text
 * on the main thread.
 */
package print.io.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import print.io.PIO;
import print.io.R;
import print.io.network.RestClient;

import unnamed.AppUtils;
import unnamed.HttpCall;
import unnamed.ResultCallback;

/**
 * Flickr sign-in (OAuth 1.0a with PLAINTEXT signatures) and the signed-in user's photo list. The
 * access token and its secret are kept in the app's preferences.
 */
public class Flickr {

	private static final String TOKEN_KEY = "flickr_access_token";
	private static final String SECRET_KEY = "flickr_token_secret";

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
		AppUtils.getPrefs(context).edit().remove(TOKEN_KEY).remove(SECRET_KEY).commit();
	}

	/** Gets an access token for the app's consumer key; the result is the user name. */
	public static void login(final Context context, final ResultCallback callback) {
		Bundle params = new Bundle();
		params.putString("oauth_consumer_key", PIO.getFlickrConsumerKey());
		params.putString("oauth_signature_method", "PLAINTEXT");
		// There is no token secret yet, so the signature is the consumer secret followed by a lone
		// '&'.
		params.putString("oauth_signature", PIO.getFlickrConsumerSecret() + "&");
		HttpCall.send("POST", apiUrl + "/services/oauth/access_token", params, new HttpCall.Callback() {
			@Override
			public void onResponse(int code, String body) {
				// The answer is form-encoded; prefixing '?' lets Uri read it as a query, e.g.
				// "oauth_token=a&username=b" yields oauth_token a and username b.
				Uri answer = Uri.parse("?" + body);
				// Only a 200 answer that carries an oauth_token counts; anything else reports the
				// localized login failure.
				String token = code == 200 ? answer.getQueryParameter("oauth_token") : null;
				if (token != null) {
					// The secret is saved beside the token because loadPhotos needs it to sign.
					AppUtils.getPrefs(context).edit().putString(TOKEN_KEY, token)
							.putString(SECRET_KEY, answer.getQueryParameter("oauth_token_secret")).commit();
					callback.onResult(true, answer.getQueryParameter("username"));
				} else
					callback.onResult(false, context.getString(R.string.photo_source_login_failed, context.getString(R.string.flickr)));
			}
		});
	}

	/** Reports the raw REST answer ("stat", "photos.photo[]") of the user's photos with their URLs. */
	public static void loadPhotos(Context context, ResultCallback callback) {
		SharedPreferences prefs = AppUtils.getPrefs(context);
		Bundle params = new Bundle();
		params.putString("method", "flickr.people.getPhotos");
		params.putString("user_id", "me");
		params.putString("extras", "url_q,url_l,url_o");
		// Asks for up to 500 photos in one page; no later pages are requested.
		params.putString("per_page", "500");
		params.putString("format", "json");
		// Together with format json this makes the answer plain JSON text.
		params.putString("nojsoncallback", "1");
		params.putString("oauth_consumer_key", PIO.getFlickrConsumerKey());
		params.putString("oauth_token", prefs.getString(TOKEN_KEY, null));
		params.putString("oauth_signature_method", "PLAINTEXT");
		// A missing secret becomes empty, leaving the signature ending in '&'.
		params.putString("oauth_signature", PIO.getFlickrConsumerSecret() + "&" + prefs.getString(SECRET_KEY, ""));
		RestClient.asyncGet(apiUrl + "/services/rest/", params, callback);
	}
}
