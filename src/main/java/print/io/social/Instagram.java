/*
 * Signs in to Instagram and keeps the resulting access token in the app's preferences under one
 * key, which getAccessToken, isLoggedIn and logout read or delete. login sends the authorize
 * request through HttpCall and treats a 3xx answer as the redirect that carries the token in its
 * fragment. The media itself is fetched elsewhere with getAccessToken and getApiUrl.
 */
package print.io.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.PIO;
import print.io.R;

import unnamed.AppUtils;
import unnamed.HttpCall;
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

	/**
	 * Signs in with the app's client id (implicit flow): the service redirects to the callback URI
	 * with the token in the fragment. The message of a refusal is the service's error_message.
	 */
	public static void login(final Activity activity, final ResultCallback callback) {
		Bundle params = new Bundle();
		params.putString("client_id", PIO.getInstagramClientId());
		params.putString("redirect_uri", PIO.getInstagramCallbackUri());
		params.putString("response_type", "token");
		HttpCall.send("GET", apiUrl + "/oauth/authorize/", params, new HttpCall.Callback() {
			@Override
			public void onResponse(int code, String body) {
				// Only 3xx codes are tried; the body is parsed as a URI and its fragment, e.g.
				// access_token=xyz, becomes ?access_token=xyz so getQueryParameter can read it,
				// and a missing fragment or key gives null.
				String token = code / 100 == 3 ? Uri.parse("?" + Uri.parse(body).getFragment()).getQueryParameter("access_token") : null;
				if (token != null) {
					AppUtils.getPrefs(activity).edit().putString(TOKEN_KEY, token).commit();
					callback.onResult(true, token);
					return;
				}
				String message = null;
				try {
					// optString with a null default returns null when the JSON lacks
					// error_message, so the generic localized message is used.
					message = new JSONObject(body).optString("error_message", null);
				} catch (JSONException e) {
					// no JSON answer: the service could not be reached
				}
				callback.onResult(false, message != null ? message
						: activity.getString(R.string.photo_source_login_failed, activity.getString(R.string.instagram)));
			}
		});
	}
}
