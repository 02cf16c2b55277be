/*
 * Static helper around the Facebook SDK's active Session and Graph requests; all its state is
 * shared by every caller. loadAlbums opens a session first when none is open. loadList then sends
 * a Graph request whose ListCallback collects the "data" objects of each page into items before
 * onLoaded runs once. Results land in the static albums and photos lists. The generation counter
 * lets cancelRequests make answers to older requests arrive as not completed.
 */
package unnamed;

import android.app.Activity;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.FacebookAlbum;
import print.io.beans.FacebookPhoto;

/**
 * Facebook albums and photos from the Graph API through the active session, which is opened
 * when needed; pictures come from getGraphUrl(). albums and photos hold the
 * last lists loaded.
 */
public class FacebookGraph {

	/**
	 * Only the picture URLs built by getPictureUrl and returned by getGraphUrl use this base.
	 * Graph requests go through the SDK's Request.
	 */
	private static String graphUrl = "https://graph.facebook.com";
	// Answers of requests made before the last cancelRequests() are dropped.
	private static int generation;

	/** Re-logins tried by the picker since the source was last tapped. */
	public static int retryCount;
	/** Extra permission requests since the side menu's last login tap. */
	public static int loginAttempts;
	public static boolean pendingPublishReauthorization;
	/**
	 * loadAlbums replaces albums with a new list. loadPhotos appends to whatever list photos holds
	 * when it is called.
	 */
	public static ArrayList<FacebookAlbum> albums = new ArrayList<FacebookAlbum>();
	public static ArrayList<FacebookPhoto> photos = new ArrayList<FacebookPhoto>();

	public static String getGraphUrl() {
		return graphUrl;
	}

	/** Base address of the Graph API, e.g. a replacement service. */
	public static void setGraphUrl(String url) {
		graphUrl = url;
	}

	/** The picture of a Graph object (user, album cover, photo); null for none ("0"). */
	public static String getPictureUrl(String objectId) {
		// For example, "123" gives graphUrl + "/123/picture".
		return objectId == null || "0".equals(objectId) ? null : graphUrl + "/" + objectId + "/picture";
	}

	public static boolean isLoggedIn() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	/** Requests still running answer as not completed. */
	public static void cancelRequests() {
		// Each ListCallback records the generation when it is built. After this increment, none of
		// the existing callbacks match any more.
		generation++;
	}

	/**
	 * Signs in if needed and puts a new list of the user's albums into albums, for "me" with the
	 * pseudo album "friends" first. Reports (completed, loggedin, errorCode, message); errorCode -1
	 * is a cancelled sign-in. An expired session is signed in again once per retryCount.
	 */
	public static void loadAlbums(final Activity activity, final String userId, final ResponseCallback<String> callback) {
		if (!isLoggedIn()) {
			// The true argument lets the SDK show its login UI. The callback may fire on every
			// state change of the session.
			Session.openActiveSession(activity, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// The callback removes itself first, so later state changes of the same
					// session do not start loadAlbums again.
					session.removeCallback(this);
					// The session is now open, so the recursive call takes the listing branch
					// instead of signing in again.
					if (session.isOpened())
						loadAlbums(activity, userId, callback);
					else
						callback.onResponse(true, false, exception instanceof FacebookOperationCanceledException ? -1 : 0,
								activity.getString(R.string.photo_source_login_failed, activity.getString(R.string.facebook)));
				}
			});
			return;
		}
		loadList(userId + "/albums", new ListCallback() {
			@Override
			void onLoaded(boolean completed, FacebookRequestError error) {
				// retryCount++ < 1 allows one retry until retryCount is reset elsewhere. The first
				// OAuthException passes with 0 and sets it to 1; the next one fails the test.
				// Clearing the token makes the recursive call go through sign-in again.
				if (error != null && "OAuthException".equals(error.getErrorType()) && retryCount++ < 1) {
					Session.getActiveSession().closeAndClearTokenInformation();
					loadAlbums(activity, userId, callback);
				} else if (!completed || error != null)
					callback.onResponse(completed, false, 0, message(activity, error));
				else {
					// The list is built fully before it replaces albums, so readers never see a
					// half-filled list.
					ArrayList<FacebookAlbum> list = new ArrayList<FacebookAlbum>();
					// The "friends" pseudo album has no cover and a count of -1, so it can be told
					// apart from real albums.
					if ("me".equals(userId))
						list.add(new FacebookAlbum("friends", null, activity.getString(R.string.facebook_friends), -1));
					// cover_photo defaults to null, which getPictureUrl turns into no picture.
					for (JSONObject album : items)
						list.add(new FacebookAlbum(album.optString("id"), album.optString("cover_photo", null), album.optString("name"), album.optInt("count")));
					albums = list;
					callback.onResponse(true, true, 0, null);
				}
			}
		});
	}

	/** Fills photos with an album's photos ("me": photos of the user). */
	public static void loadPhotos(final Activity activity, String albumId, final ResultCallback callback) {
		// The list is captured at call time, so results go into the list that photos held then,
		// even if the field is replaced before the answer comes. Nothing here clears it.
		final ArrayList<FacebookPhoto> into = photos;
		loadList(albumId + "/photos", new ListCallback() {
			@Override
			void onLoaded(boolean completed, FacebookRequestError error) {
				if (completed && error == null) {
					for (JSONObject photo : items)
						into.add(new FacebookPhoto(photo));
				}
				// A cancelled load has completed false and no error, so it reports failure with a
				// null message.
				callback.onResult(completed && error == null, message(activity, error));
			}
		});
	}

	/** Posts the text to the user's feed. */
	public static void share(final Activity activity, String text, Session session, final ResultCallback callback) {
		Request.newStatusUpdateRequest(session, text, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// Success means the response carries no error.
				callback.onResult(response.getError() == null, message(activity, response.getError()));
			}
		}).executeAsync();
	}

	private static String message(Activity activity, FacebookRequestError error) {
		if (error == null)
			return null;
		// A Graph error with no text of its own is shown as the general connection error.
		return error.getErrorMessage() != null ? error.getErrorMessage() : activity.getString(R.string.internet_connection_error);
	}

	/** Every page of a Graph list in turn, into items. */
	private static void loadList(String graphPath, ListCallback callback) {
		// The callback carries the generation and the items buffer for this one listing. It must
		// not be reused for another request.
		Request.newGraphPathRequest(Session.getActiveSession(), graphPath, callback).executeAsync();
	}

	private abstract static class ListCallback implements Request.Callback {
		/**
		 * Captured when loadList builds the request, not when the answer arrives.
		 */
		final int requestGeneration = generation;
		final ArrayList<JSONObject> items = new ArrayList<JSONObject>();

		@Override
		public void onCompleted(Response response) {
			// The check runs on every page, so a cancel between pages stops the walk and reports
			// not completed.
			if (requestGeneration != generation)
				onLoaded(false, null);
			else if (response.getError() != null)
				onLoaded(true, response.getError());
			else {
				// A page without a "data" array adds nothing and paging still continues.
				JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++)
					items.add(data.optJSONObject(i));
				// onLoaded runs only after the last page, when no next request exists, with every
				// page's objects in items.
				Request next = response.getRequestForPagedResults(Response.PagingDirection.NEXT);
				if (next != null)
					next.executeAsync();
				else
					onLoaded(true, null);
			}
		}

		/** Not completed: cancelled. error: the Graph's, or no answer. */
		abstract void onLoaded(boolean completed, FacebookRequestError error);
	}
}
