// Stands in for Facebook's Graph API, which can't be had here: the calls that the SDK stand-in
// (com.facebook.Request) and unnamed.FacebookGraph make - a user, their friends, albums, an album's
// photos, the photos a user is tagged in, pictures, and a post to the feed - answered from graph.json
// and the images in img/ beside this file, in pages as the Graph gives them. Calls other than pictures
// need an access token. Listens on 127.0.0.1; GraphServer.start(port) in-process (0 = any free port),
// or main([port]) on its own. The data folder is the system property fbgraph.dir (default stubs/fbgraph).
package fbgraph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves plain HTTP, where the real Graph API is reached only over HTTPS.
 */
public class GraphServer implements HttpHandler {

	private static final int PAGE_SIZE = 25;

	private static GraphServer running;

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File images;
	private final String me;
	private final String baseUrl;
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> albums = new HashMap<String, JSONObject>();
	private final AtomicInteger lastPost = new AtomicInteger();

	/** A Graph error answer. */
	private static class Failure extends RuntimeException {
		final int status;
		final String type;
		final int code;

		Failure(int status, String type, int code, String message) {
			super(message);
			this.status = status;
			this.type = type;
			this.code = code;
		}
	}

	/** Starts a server on 127.0.0.1 at port (0 = any free one), stopping an earlier one; returns its base URL. */
	public static synchronized String start(int port) throws IOException {
		stop();
		running = new GraphServer(port, new File(System.getProperty("fbgraph.dir", "stubs/fbgraph")));
		return running.baseUrl;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running.executor.shutdown();
			running = null;
		}
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Graph API at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	private GraphServer(int port, File dir) throws IOException {
		images = new File(dir, "img");
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dir, "graph.json").toPath()), StandardCharsets.UTF_8));
			me = data.getString("me");
			JSONArray list = data.getJSONArray("users");
			for (int i = 0; i < list.length(); i++) {
				JSONObject user = list.getJSONObject(i);
				users.put(user.getString("id"), user);
				JSONArray own = user.getJSONArray("albums");
				for (int j = 0; j < own.length(); j++) {
					albums.put(own.getJSONObject(j).getString("id"), own.getJSONObject(j));
				}
			}
		} catch (JSONException e) {
			throw new IOException("bad graph.json", e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			String[] parts = path.split("/");
			if (parts.length == 2 && parts[0].equals("photos") && parts[1].endsWith(".png")) {
				sendImage(exchange, photoImage(parts[1].substring(0, parts[1].length() - 4)));
				return;
			}
			// Sends the image bytes with a 200, where the Graph answers a picture call with a
			// redirect to the image unless asked not to.
			if (parts.length == 2 && parts[1].equals("picture")) {
				JSONObject user = users.get(parts[0]);
				JSONObject album = albums.get(parts[0]);
				String cover = album == null || album.getJSONArray("photos").length() == 0 ? parts[0] : parts[0] + "_0";
				sendImage(exchange, user != null ? user.getString("picture") : photoImage(cover));
				return;
			}
			boolean post = "POST".equals(exchange.getRequestMethod());
			Map<String, String> q = query(post ? new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)
					: exchange.getRequestURI().getRawQuery());
			String token = q.get("access_token");
			// Any non-empty token passes, where the Graph checks that the token is valid and shows
			// only what its permissions allow.
			if (token == null || token.isEmpty()) {
				throw new Failure(400, "OAuthException", 2500, "An active access token must be used to query information about the current user.");
			}
			JSONObject user = users.get(parts[0].equals("me") ? me : parts[0]);
			JSONObject answer;
			if (parts.length == 1 && user != null && !post) {
				answer = person(user);
			} else if (parts.length == 2 && user != null && parts[1].equals("feed") && post) {
				// Nothing is stored and no message or permission is checked, where the Graph needs
				// publish permission and creates a post that can be read back.
				answer = new JSONObject().put("id", user.getString("id") + "_" + lastPost.incrementAndGet());
			} else if (parts.length == 2 && !post && (user != null || albums.containsKey(parts[0]))) {
				JSONArray data = new JSONArray();
				if (user != null && parts[1].equals("friends")) {
					JSONArray friends = user.getJSONArray("friends");
					for (int i = 0; i < friends.length(); i++) {
						data.put(person(users.get(friends.getString(i))));
					}
				} else if (user != null && parts[1].equals("albums")) {
					JSONArray own = user.getJSONArray("albums");
					for (int i = 0; i < own.length(); i++) {
						JSONObject album = own.getJSONObject(i);
						int count = album.getJSONArray("photos").length();
						data.put(new JSONObject().put("id", album.getString("id")).put("name", album.getString("name"))
								.put("count", count).putOpt("cover_photo", count > 0 ? album.getString("id") + "_0" : null));
					}
				} else if (parts[1].equals("photos")) {
					// an album's photos, or the photos a user is tagged in
					JSONArray ids = user != null ? user.getJSONArray("tagged") : null;
					int count = ids != null ? ids.length() : albums.get(parts[0]).getJSONArray("photos").length();
					for (int i = 0; i < count; i++) {
						// Photo ids here are the album id, an underscore and an index, where Graph
						// photo ids are numbers unrelated to their album.
						data.put(photo(ids != null ? ids.getString(i) : parts[0] + "_" + i));
					}
				} else {
					throw new Failure(400, "OAuthException", 2500, "Unknown path components: /" + parts[1]);
				}
				answer = page(data, path, q);
			} else {
				throw new Failure(400, "GraphMethodException", 100, "Unsupported " + (post ? "post" : "get") + " request.");
			}
			send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Failure f) {
			sendError(exchange, f);
		} catch (JSONException | RuntimeException e) {
			sendError(exchange, new Failure(500, "GraphMethodException", 1, String.valueOf(e)));
		}
	}

	private static JSONObject person(JSONObject user) throws JSONException {
		return new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"));
	}

	/** A photo "<albumId>_<index>": its thumbnail and full image URLs and its size. */
	private JSONObject photo(String id) throws JSONException, IOException {
		File file = new File(images, photoImage(id) + ".png");
		byte[] head = new byte[24];
		try (InputStream in = Files.newInputStream(file.toPath())) {
			if (in.read(head) < head.length) {
				throw new IOException("not a PNG " + file);
			}
		}
		// a PNG's width and height are the big-endian ints at bytes 16 and 20
		int width = ((head[16] & 0xff) << 24) | ((head[17] & 0xff) << 16) | ((head[18] & 0xff) << 8) | (head[19] & 0xff);
		int height = ((head[20] & 0xff) << 24) | ((head[21] & 0xff) << 16) | ((head[22] & 0xff) << 8) | (head[23] & 0xff);
		return new JSONObject().put("id", id).put("picture", baseUrl + "/" + id + "/picture")
				.put("source", baseUrl + "/photos/" + id + ".png").put("width", width).put("height", height);
	}

	private String photoImage(String id) throws JSONException {
		int cut = id.lastIndexOf('_');
		JSONObject album = cut < 0 ? null : albums.get(id.substring(0, cut));
		int index = album == null ? -1 : Integer.parseInt(id.substring(cut + 1));
		if (index < 0 || index >= album.getJSONArray("photos").length()) {
			throw new Failure(404, "GraphMethodException", 100, "Unsupported get request.");
		}
		return album.getJSONArray("photos").getString(index);
	}

	/** The part of data that limit and offset ask for, with the address of the next page if there is more. */
	private JSONObject page(JSONArray data, String path, Map<String, String> q) throws JSONException {
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : PAGE_SIZE;
		int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
		JSONArray part = new JSONArray();
		for (int i = offset; i < Math.min(data.length(), offset + limit); i++) {
			part.put(data.get(i));
		}
		JSONObject answer = new JSONObject().put("data", part);
		// Only a next link is ever given, while the Graph also gives a previous link once past the
		// first page.
		if (offset + limit < data.length()) {
			answer.put("paging", new JSONObject().put("next", baseUrl + "/" + path + "?access_token="
					+ URLEncoder.encode(q.get("access_token"), StandardCharsets.UTF_8) + "&limit=" + limit + "&offset=" + (offset + limit)));
		}
		return answer;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private void sendImage(HttpExchange exchange, String name) throws IOException {
		File file = new File(images, name + ".png");
		if (!file.isFile()) {
			throw new Failure(404, "GraphMethodException", 100, "no image " + name);
		}
		send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
	}

	private static void sendError(HttpExchange exchange, Failure f) throws IOException {
		String body;
		try {
			body = new JSONObject().put("error", new JSONObject().put("message", f.getMessage()).put("type", f.type)
					.put("code", f.code)).toString();
		} catch (JSONException e) {
			body = "{}";
		}
		send(exchange, f.status, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
