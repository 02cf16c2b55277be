// Stand-in for com.facebook.Request (Facebook Android SDK 3.x): Graph requests by plain HTTP GET to a settable address.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private static String graphUrl = "https://graph.facebook.com";

	private final String graphPath;
	private final GraphUserCallback userCallback;
	private final GraphUserListCallback listCallback;

	private Request(String graphPath, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
		this.graphPath = graphPath;
		this.userCallback = userCallback;
		this.listCallback = listCallback;
	}

	/**
	 * Where requests go, e.g. a local Graph replacement; the real Graph by default.
	 */
	public static void setGraphUrl(String url) {
		graphUrl = url;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request("me", callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request("me/friends", null, callback);
	}

	/**
	 * Runs the requests in turn on a worker thread; each callback comes on the main thread.
	 */
	public static void executeBatchAsync(final Request... requests) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final Request request : requests) {
					final Response response = new Response(fetch(graphUrl + "/" + request.graphPath));
					handler.post(new Runnable() {
						@Override
						public void run() {
							request.deliver(response);
						}
					});
				}
			}
		}).start();
	}

	// A failed request hands null as the user or the list, as the SDK does.
	private void deliver(Response response) {
		JSONObject json = response.json;
		if (userCallback != null) {
			userCallback.onCompleted(json == null ? null : toUser(json), response);
			return;
		}
		JSONArray data = json == null ? null : json.optJSONArray("data");
		List<GraphUser> users = null;
		if (data != null) {
			users = new ArrayList<GraphUser>();
			for (int i = 0; i < data.length(); i++) {
				users.add(toUser(data.optJSONObject(i)));
			}
		}
		listCallback.onCompleted(users, response);
	}

	private static GraphUser toUser(final JSONObject json) {
		return new GraphUser() {
			@Override
			public String getId() {
				return json.optString("id", null);
			}

			@Override
			public String getName() {
				return json.optString("name", null);
			}
		};
	}

	// The body, or null when the request fails.
	private static String fetch(String address) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			try {
				Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
				return scanner.hasNext() ? scanner.next() : "";
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
