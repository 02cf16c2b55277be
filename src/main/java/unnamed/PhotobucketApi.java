package unnamed;

import android.content.Context;

import java.util.ArrayList;

import print.io.PIO;
import print.io.R;
import print.io.beans.PhotobucketAlbum;
import print.io.beans.PhotobucketPhoto;

/**
 * Photobucket sign-in, albums and paged album photos, at PIO.getPhotobucketBaseApiUrl(). The
 * access token is kept in the app's preferences. Callbacks may come on any thread. Their code is
 * the HTTP status, -1 when not signed in; lists are never null.
 */
public class PhotobucketApi {

	private static final String TOKEN_KEY = "photobucket_access_token";

	public interface AlbumsCallback {
		void onAlbumsLoaded(boolean success, int code, ArrayList<PhotobucketAlbum> albums);
	}

	public interface PhotosCallback {
		void onPhotosLoaded(boolean success, int code, ArrayList<PhotobucketPhoto> photos);
	}

	static String getApiUrl() {
		return PIO.getPhotobucketBaseApiUrl() != null ? PIO.getPhotobucketBaseApiUrl() : "https://api.photobucket.com";
	}

	public static boolean isLoggedIn(Context context) {
		return AppUtils.getPrefs(context).getString(TOKEN_KEY, null) != null;
	}

	public static void logout(Context context) {
		AppUtils.getPrefs(context).edit().remove(TOKEN_KEY).commit();
	}

	// TODO sign-in (phase 2): until then it reports failure.
	public static void login(Context context, PhotobucketLogin.Callback callback) {
		callback.onLogin(false, context.getString(R.string.photo_source_login_failed, context.getString(R.string.photobucket)));
	}

	/** TODO listing (phase 2). */
	public static void loadAlbums(Context context, AlbumsCallback callback) {
		callback.onAlbumsLoaded(false, isLoggedIn(context) ? 0 : -1, new ArrayList<PhotobucketAlbum>());
	}

	/** One page of an album's photos, from the given offset. TODO listing (phase 2). */
	public static void loadPhotos(Context context, String albumId, int pageSize, int offset, PhotosCallback callback) {
		callback.onPhotosLoaded(false, isLoggedIn(context) ? 0 : -1, new ArrayList<PhotobucketPhoto>());
	}
}
