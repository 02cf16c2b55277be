// Stand-in for com.facebook.Request (Facebook Android SDK 3.x): Graph requests by plain HTTP to a settable address, with the session's access token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private static String graphUrl = "https://graph.facebook.com";

	final Session session;
	// a Graph path, or the whole address of a next page
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/**
	 * Where requests go, e.g. a local Graph replacement; the real Graph by default.
	 */
	public static void setGraphUrl(String url) {
		graphUrl = url;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		return new Request(session, "me/feed", parameters, HttpMethod.POST, callback);
	}

	// A failed request hands null as the user or the list, as the SDK does.
	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return newGraphPathRequest(session, "me", new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted(response.json == null ? null : toUser(response.json), response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return newGraphPathRequest(session, "me/friends", new Callback() {
			@Override
			public void onCompleted(Response response) {
				JSONArray data = response.json == null ? null : response.json.optJSONArray("data");
				List<GraphUser> users = null;
				if (data != null) {
					users = new ArrayList<GraphUser>();
					for (int i = 0; i < data.length(); i++) {
						users.add(toUser(data.optJSONObject(i)));
					}
				}
				callback.onCompleted(users, response);
			}
		});
	}

	/**
	 * Returns nothing, whereas the SDK's executeAsync returns a RequestAsyncTask.
	 */
	public void executeAsync() {
		executeBatchAsync(this);
	}

	/**
	 * Runs the requests in turn on a worker thread; each callback comes on the main thread.
	 */
	public static void executeBatchAsync(final Request... requests) {
		// Each request is sent as its own HTTP call, in turn, unlike the SDK, which sends several
		// requests as one Graph batch request.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final Request request : requests) {
					final Response response = request.execute();
					handler.post(new Runnable() {
						@Override
						public void run() {
							request.callback.onCompleted(response);
						}
					});
				}
			}
		}).start();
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

	// The answer, also an error one; a null body when none came.
	private Response execute() {
		StringBuilder query = new StringBuilder();
		Bundle all = new Bundle(parameters);
		if (session != null && session.getAccessToken() != null) {
			all.putString("access_token", session.getAccessToken());
		}
		for (String key : all.keySet()) {
			query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(String.valueOf(all.get(key)), StandardCharsets.UTF_8));
		}
		String address = graphPath.startsWith("http") ? graphPath : graphUrl + "/" + graphPath;
		boolean post = httpMethod == HttpMethod.POST;
		if (!post && query.length() > 0) {
			address += (address.contains("?") ? "&" : "?") + query;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			try {
				if (post) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(query.toString().getBytes(StandardCharsets.UTF_8));
					}
				}
				InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				return new Response(this, scanner.hasNext() ? scanner.next() : "");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// A failed connection leaves only a null body, whereas the SDK sets a
			// FacebookRequestError on the response.
			return new Response(this, null);
		}
	}
}
