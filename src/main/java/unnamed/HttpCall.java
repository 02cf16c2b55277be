/*
 * Runs one HTTP request on a thread from AppUtils.startThread and posts the outcome to the main
 * looper, so the Callback always runs on the UI thread. encode builds the form or query string,
 * and read drains the answer. storeToken turns a token endpoint's answer into a saved preference
 * or an error message.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;

/**
 * A request of the photo sources' sign-in and lists, made on a background thread. The answer comes
 * on the UI thread with the HTTP status (-1 when the service could not be reached) and the body, or
 * for a redirect its Location.
 */
public class HttpCall {

	public interface Callback {
		void onResponse(int code, String body);
	}

	/** GET sends the params as the query, POST as a form; null values are left out. */
	public static void send(final String method, final String url, final Bundle params, final Callback callback) {
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				// Stays -1 when an IOException is thrown before a status is read; body then holds
				// the exception text.
				int code = -1;
				String body = null;
				try {
					String form = encode(params);
					boolean post = "POST".equals(method);
					// For GET, the form is appended after '?', or after '&' when the URL already
					// has a query. For example, ".../list?page=1" with "c=2" becomes
					// ".../list?page=1&c=2".
					HttpURLConnection connection = (HttpURLConnection) new URL(post || form.isEmpty() ? url
							: url + (url.indexOf('?') < 0 ? '?' : '&') + form).openConnection();
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					// Redirects are not followed, so the caller sees the 3xx status and the
					// Location it points to.
					connection.setInstanceFollowRedirects(false);
					connection.setRequestMethod(method);
					if (post) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						// The form body must be written before getResponseCode sends the request.
						OutputStream out = connection.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					int status = connection.getResponseCode();
					// Statuses 300 to 399 return the Location header; a missing header becomes the
					// text "null". At 400 and above the error stream is read, and read turns a
					// null stream into "".
					body = status / 100 == 3 ? String.valueOf(connection.getHeaderField("Location"))
							: read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
					code = status;
				} catch (IOException e) {
					body = e.toString();
				}
				// Copied into final locals so the posted Runnable can use them.
				final int answerCode = code;
				final String answer = body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(answerCode, answer);
					}
				});
			}
		});
	}

	/**
	 * Keeps the access_token of an OAuth 2 token answer under key; returns null, or why the sign-in
	 * to the source failed (the service's error_description, else a general message).
	 */
	public static String storeToken(Context context, String key, int code, String body, int sourceNameRes) {
		String token = null;
		String error = null;
		try {
			JSONObject json = new JSONObject(body);
			// The token is accepted only with status 200. error_description is read for any
			// status.
			token = code == 200 ? json.optString("access_token", null) : null;
			error = json.optString("error_description", null);
		} catch (JSONException e) {
			// no JSON answer: the service could not be reached
		}
		if (token != null) {
			// commit() writes the preferences synchronously before this method returns.
			AppUtils.getPrefs(context).edit().putString(key, token).commit();
			return null;
		}
		// For example, a 400 answer with {"error_description":"bad code"} returns "bad code". A
		// 200 answer without access_token returns the general message.
		return error != null ? error : context.getString(R.string.photo_source_login_failed, context.getString(sourceNameRes));
	}

	private static String encode(Bundle params) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				if (params.getString(key) != null) {
					// Keys with no string value are skipped, and '&' goes only between pairs. For
					// example, a=1, b=null and c="x y" give "a=1&c=x+y", because URLEncoder writes
					// a space as '+'. The pairs follow the Bundle's key order.
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(params.getString(key), "UTF-8"));
				}
			}
		}
		return form.toString();
	}

	private static String read(InputStream in) {
		if (in == null) {
			return "";
		}
		// The "\\A" delimiter makes the whole stream one token. An empty stream has no token and
		// gives "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		scanner.close();
		return text;
	}
}
