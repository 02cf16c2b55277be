/*
 * Static calls that sign in with an OAuth token request, then send signed GET requests through get
 * and parse the answers through readList. On sign-in the token and the user name are saved to
 * preferences. getToken falls back to the host's configured token while no preference is stored.
 * Every answer is turned into a list, empty on failure, and handed to the caller's callback.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.PIO;
import print.io.R;
import print.io.beans.PhotobucketAlbum;
import print.io.beans.PhotobucketPhoto;

/**
 * Photobucket sign-in, albums and paged album photos, at PIO.getPhotobucketBaseApiUrl(). The
 * access token is kept in the app's preferences; a host's access token counts until sign-out.
 * Callbacks may come on any thread. Their code is the HTTP status, -1 when not signed in; lists
 * are never null.
 */
public class PhotobucketApi {

	private static final String TOKEN_KEY = "photobucket_access_token";
	private static final String USER_KEY = "photobucket_username";

	public interface AlbumsCallback {
		void onAlbumsLoaded(boolean success, int code, ArrayList<PhotobucketAlbum> albums);
	}

	public interface PhotosCallback {
		void onPhotosLoaded(boolean success, int code, ArrayList<PhotobucketPhoto> photos);
	}

	static String getApiUrl() {
		// Without a configured base URL, the public Photobucket API host is used.
		return PIO.getPhotobucketBaseApiUrl() != null ? PIO.getPhotobucketBaseApiUrl() : "https://api.photobucket.com";
	}

	/** The signed-in token, else the host's; "" marks a sign-out. */
	private static String getToken(Context context) {
		// The host token is only the default for a missing key. Once logout has stored "", the
		// stored value wins and is turned into null, even when a host token is set.
		String token = AppUtils.getPrefs(context).getString(TOKEN_KEY, PIO.getPhotobucketAccessToken());
		return "".equals(token) ? null : token;
	}

	public static boolean isLoggedIn(Context context) {
		return getToken(context) != null;
	}

	public static void logout(Context context) {
		// Writing "" instead of removing the key keeps the host token from coming back on the next
		// read.
		AppUtils.getPrefs(context).edit().putString(TOKEN_KEY, "").commit();
	}

	/**
	 * Gets an OAuth 2 access token for the app's client id and secret: by the host's refresh token
	 * when there is one, else for the user name.
	 */
	public static void login(final Context context, final PhotobucketLogin.Callback callback) {
		Bundle params = new Bundle();
		params.putString("client_id", PIO.getPhotobucketClientId());
		params.putString("client_secret", PIO.getPhotobucketClientSecret());
		// Both refresh_token and username are always sent; with no refresh token, that parameter
		// carries null and the grant is client credentials.
		params.putString("grant_type", PIO.getPhotobucketRefreshToken() != null ? "refresh_token" : "client_credentials");
		params.putString("refresh_token", PIO.getPhotobucketRefreshToken());
		params.putString("username", PIO.getPhotobucketUsername());
		HttpCall.send("POST", getApiUrl() + "/oauth/token", params, new HttpCall.Callback() {
			@Override
			public void onResponse(int code, String body) {
				// storeToken returns an error message, or null once it has saved the token from
				// the body; only on null is the user name read from the same body.
				String error = HttpCall.storeToken(context, TOKEN_KEY, code, body, R.string.photobucket);
				try {
					if (error == null)
						AppUtils.getPrefs(context).edit().putString(USER_KEY, new JSONObject(body).optString("username")).commit();
				} catch (JSONException e) {
					// storeToken read it
				}
				callback.onLogin(error == null, error);
			}
		});
	}

	/** The user's albums: the host's user name, else the signed-in one. */
	public static void loadAlbums(Context context, final AlbumsCallback callback) {
		// A host user name wins over the one saved at sign-in.
		String user = PIO.getPhotobucketUsername() != null ? PIO.getPhotobucketUsername() : AppUtils.getPrefs(context).getString(USER_KEY, "");
		get(context, "/users/" + Uri.encode(user) + "/albums", null, new HttpCall.Callback() {
			@Override
			public void onResponse(int code, String body) {
				ArrayList<PhotobucketAlbum> albums = new ArrayList<PhotobucketAlbum>();
				JSONArray list = readList(code, body, "albums");
				// Success means a list was found, so a 200 answer with an empty array still
				// reports success with no albums; a missing thumb stays null.
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject album = list.optJSONObject(i);
					albums.add(new PhotobucketAlbum(album.optString("id"), album.optString("name"), album.optInt("photo_count"),
							album.optString("thumb", null)));
				}
				callback.onAlbumsLoaded(list != null, code, albums);
			}
		});
	}

	/** One page of an album's photos, from the given offset. */
	public static void loadPhotos(Context context, String albumId, int pageSize, int offset, final PhotosCallback callback) {
		Bundle params = new Bundle();
		// The offset counts items, not pages: a page size of 30 with offset 60 asks for items 61
		// to 90.
		params.putString("offset", String.valueOf(offset));
		params.putString("limit", String.valueOf(pageSize));
		get(context, "/albums/" + Uri.encode(albumId) + "/media", params, new HttpCall.Callback() {
			@Override
			public void onResponse(int code, String body) {
				ArrayList<PhotobucketPhoto> photos = new ArrayList<PhotobucketPhoto>();
				JSONArray list = readList(code, body, "media");
				for (int i = 0; list != null && i < list.length(); i++) {
					PhotobucketPhoto photo = PhotobucketPhoto.fromJson(list.optString(i));
					// Entries that fromJson cannot read are dropped, so a page may hold fewer
					// photos than the limit.
					if (photo != null)
						photos.add(photo);
				}
				callback.onPhotosLoaded(list != null, code, photos);
			}
		});
	}

	/** A signed-in GET; without a token it answers -1 at once. */
	private static void get(Context context, String path, Bundle params, HttpCall.Callback callback) {
		String token = getToken(context);
		if (token == null) {
			// The callback runs at once on the calling thread, with a null body and no request
			// sent.
			callback.onResponse(-1, null);
			return;
		}
		if (params == null)
			params = new Bundle();
		// A caller's Bundle is changed in place when the token is added.
		params.putString("access_token", token);
		HttpCall.send("GET", getApiUrl() + path, params, callback);
	}

	/** The list under content.key of a 200 answer whose status is OK, else null. */
	private static JSONArray readList(int code, String body, String key) {
		try {
			JSONObject json = code == 200 ? new JSONObject(body) : null;
			// A non-200 code or another status gives null, and so does a missing content or key,
			// through the JSONException below.
			return json != null && "OK".equals(json.optString("status")) ? json.getJSONObject("content").getJSONArray(key) : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
