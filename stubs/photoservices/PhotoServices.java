// Stands in for the web APIs of the photo sources Instagram, Flickr, Dropbox, Picasa and Photobucket,
// which can't be had here: just the calls print.io.social.{Instagram, Flickr, Dropbox}, unnamed.PicasaApi
// and unnamed.PhotobucketApi make, in the JSON shapes they read. One user's library is served from img/
// beside this file: each folder is an album, each PNG in it a photo. Sign-in is a plain stand-in: it
// hands out a token at once to the app registered here (CLIENT_ID / CLIENT_SECRET) and refuses other
// keys. Listens on 127.0.0.1; PhotoServices.start(port) in-process (0 = any free port), or main([port]).
// Base addresses: <url>instagram, <url>flickr, <url>dropbox/api and <url>dropbox/content, <url>picasa,
// <url>photobucket. The data folder is the system property photoservices.dir (default stubs/photoservices).
package photoservices;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PhotoServices implements HttpHandler {

	/** The one app registered with every service. */
	public static final String CLIENT_ID = "example-app";
	public static final String CLIENT_SECRET = "example-secret";
	/** The library's owner, as Photobucket names users. */
	public static final String USER = "ann";

	private static final int INSTAGRAM_PAGE = 4;

	private static PhotoServices running;

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File img;
	private final String baseUrl;
	/** Issued tokens: token -> service; Flickr's token secrets; Photobucket's refresh tokens. */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final Map<String, String> secrets = new ConcurrentHashMap<String, String>();
	private final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();

	/** An answer that cuts the call short (an error, or Flickr's plain-text token): status, content type and body. */
	private static class Reply extends RuntimeException {
		final int status;
		final String type;

		Reply(int status, String type, String body) {
			super(body);
			this.status = status;
			this.type = type;
		}

		Reply(int status, JSONObject body) {
			this(status, "application/json; charset=utf-8", body.toString());
		}
	}

	/** Starts the services on 127.0.0.1 at port (0 = any free one), stopping earlier ones; returns their base URL. */
	public static synchronized String start(int port) throws IOException {
		stop();
		running = new PhotoServices(port, new File(System.getProperty("photoservices.dir", "stubs/photoservices"), "img"));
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
		System.out.println("Photo services at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	private PhotoServices(int port, File img) throws IOException {
		this.img = img;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8).substring(1);
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			try (InputStream in = exchange.getRequestBody()) {
				if ("POST".equals(exchange.getRequestMethod())) {
					q.putAll(query(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
				}
			}
			if (path.contains("..")) {
				throw new Reply(404, "text/plain", "not found");
			}
			String service = path.substring(0, Math.max(path.indexOf('/'), 0));
			String call = path.substring(service.length() + 1);
			switch (service) {
			case "img":
				send(exchange, 200, "image/png", image(call));
				return;
			case "instagram":
				instagram(exchange, call, q);
				return;
			case "flickr":
				send(exchange, 200, flickr(call, q));
				return;
			case "dropbox":
				dropbox(exchange, call, q);
				return;
			case "picasa":
				send(exchange, 200, picasa(call, q));
				return;
			case "photobucket":
				send(exchange, 200, photobucket(call, q));
				return;
			default:
				throw new Reply(404, "text/plain", "not found");
			}
		} catch (Reply r) {
			send(exchange, r.status, r.type, r.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException | RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- the library

	/** The albums (folders of img/), by name. */
	private List<String> albums() {
		String[] names = img.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return new File(dir, name).isDirectory();
			}
		});
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	/** An album's photos as "Album/name.png", or null when there is no such album. */
	private List<String> photos(String album) {
		String[] names = album.isEmpty() ? null : new File(img, album).list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".png");
			}
		});
		if (names == null) {
			return null;
		}
		Arrays.sort(names);
		List<String> out = new ArrayList<String>();
		for (String name : names) {
			out.add(album + "/" + name);
		}
		return out;
	}

	private List<String> allPhotos() {
		List<String> out = new ArrayList<String>();
		for (String album : albums()) {
			out.addAll(photos(album));
		}
		return out;
	}

	private byte[] image(String photo) throws IOException {
		File file = new File(img, photo);
		if (!file.isFile()) {
			throw new Reply(404, "text/plain", "no image " + photo);
		}
		return Files.readAllBytes(file.toPath());
	}

	/** Width and height from the PNG header. */
	private int[] size(String photo) throws IOException {
		byte[] png = image(photo);
		return new int[] { readInt(png, 16), readInt(png, 20) };
	}

	private static int readInt(byte[] b, int at) {
		return (b[at] & 255) << 24 | (b[at + 1] & 255) << 16 | (b[at + 2] & 255) << 8 | (b[at + 3] & 255);
	}

	private String url(String photo) {
		return baseUrl + "img/" + photo;
	}

	private static String title(String photo) {
		return photo.substring(photo.indexOf('/') + 1, photo.length() - 4);
	}

	// ---- sign-in

	private boolean registered(Map<String, String> q, String idKey, String secretKey) {
		return CLIENT_ID.equals(q.get(idKey)) && (secretKey == null || CLIENT_SECRET.equals(q.get(secretKey)));
	}

	private String issue(String service) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, service);
		return token;
	}

	private boolean valid(String service, String token) {
		return token != null && service.equals(tokens.get(token));
	}

	/** An OAuth 2 token answer, or an invalid_client refusal. */
	private JSONObject oauth2Token(String service, boolean known) throws JSONException {
		if (!known) {
			throw new Reply(401, new JSONObject().put("error", "invalid_client").put("error_description", "Unknown app key."));
		}
		return new JSONObject().put("access_token", issue(service)).put("token_type", "bearer");
	}

	// ---- Instagram: implicit sign-in, the user's media in pages

	private void instagram(HttpExchange exchange, String call, Map<String, String> q) throws IOException, JSONException {
		if (call.equals("oauth/authorize/")) {
			// Any non-empty redirect_uri is taken, where Instagram requires it to match the one
			// registered for the client.
			if (!registered(q, "client_id", null) || q.get("redirect_uri") == null || q.get("redirect_uri").isEmpty()) {
				throw new Reply(400, new JSONObject().put("code", 400).put("error_type", "OAuthException")
						.put("error_message", "Invalid Client ID or redirect_uri."));
			}
			exchange.getResponseHeaders().set("Location", q.get("redirect_uri") + "#access_token=" + issue("instagram"));
			send(exchange, 302, "text/plain", new byte[0]);
			return;
		}
		if (!call.equals("v1/users/self/media/recent")) {
			throw new Reply(404, "text/plain", "not found");
		}
		if (!valid("instagram", q.get("access_token"))) {
			throw new Reply(400, new JSONObject().put("meta", new JSONObject().put("code", 400)
					.put("error_type", "OAuthAccessTokenException").put("error_message", "The access_token provided is invalid.")));
		}
		List<String> photos = allPhotos();
		// max_id is an index into the whole library here, where Instagram's max_id is a media id
		// and its pagination also carries next_max_id.
		int from = q.containsKey("max_id") ? Integer.parseInt(q.get("max_id")) : 0;
		int to = Math.min(photos.size(), from + INSTAGRAM_PAGE);
		JSONArray data = new JSONArray();
		for (String photo : photos.subList(from, to)) {
			int[] size = size(photo);
			data.put(new JSONObject().put("id", photo).put("type", "image").put("images", new JSONObject()
					.put("thumbnail", new JSONObject().put("url", url(photo)).put("width", 150).put("height", 150))
					.put("standard_resolution", new JSONObject().put("url", url(photo)).put("width", size[0]).put("height", size[1]))));
		}
		JSONObject pagination = new JSONObject();
		if (to < photos.size()) {
			pagination.put("next_url", baseUrl + "instagram/v1/users/self/media/recent?access_token=" + q.get("access_token") + "&max_id=" + to);
		}
		send(exchange, 200, new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", data).put("pagination", pagination));
	}

	// ---- Flickr: OAuth 1.0a access token (PLAINTEXT signature), people.getPhotos

	private JSONObject flickr(String call, Map<String, String> q) throws IOException, JSONException {
		String signature = q.get("oauth_signature");
		// The token is issued from the consumer key alone, where Flickr first hands out a request
		// token and wants it back with the user's verifier.
		if (call.equals("services/oauth/access_token")) {
			if (!CLIENT_ID.equals(q.get("oauth_consumer_key")) || !(CLIENT_SECRET + "&").equals(signature)) {
				throw new Reply(401, "text/plain", "oauth_problem=consumer_key_unknown");
			}
			String token = issue("flickr");
			String secret = UUID.randomUUID().toString().substring(0, 16);
			secrets.put(token, secret);
			throw new Reply(200, "text/plain", "fullname=Ann&oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_nsid=1%40N00&username=" + USER);
		}
		// Answers plain JSON whatever format or nojsoncallback asks, where Flickr answers XML by
		// default and wraps JSON in a jsonFlickrApi callback unless nojsoncallback is 1.
		if (!call.equals("services/rest/") || !"flickr.people.getPhotos".equals(q.get("method"))) {
			return new JSONObject().put("stat", "fail").put("code", 112).put("message", "Method not found");
		}
		String token = q.get("oauth_token");
		if (!valid("flickr", token) || !(CLIENT_SECRET + "&" + secrets.get(token)).equals(signature)) {
			return new JSONObject().put("stat", "fail").put("code", 98).put("message", "Invalid auth token");
		}
		List<String> photos = allPhotos();
		JSONArray list = new JSONArray();
		for (String photo : photos) {
			int[] size = size(photo);
			// url_q is the full image here, where on Flickr it is a 150-pixel square.
			list.put(new JSONObject().put("id", photo).put("title", title(photo)).put("url_q", url(photo))
					.put("url_o", url(photo)).put("width_o", size[0]).put("height_o", size[1]));
		}
		// There is always one page holding every photo, where Flickr splits the list by per_page.
		return new JSONObject().put("stat", "ok").put("photos", new JSONObject().put("page", 1).put("pages", 1)
				.put("total", photos.size()).put("photo", list));
	}

	// ---- Dropbox (Core API v1): token, folder metadata, files and thumbnails

	private void dropbox(HttpExchange exchange, String call, Map<String, String> q) throws IOException, JSONException {
		if (call.equals("api/1/oauth2/token")) {
			// No authorization code is asked for, where Dropbox takes one, with grant_type
			// authorization_code, in exchange for the token.
			send(exchange, 200, oauth2Token("dropbox", registered(q, "client_id", "client_secret")));
			return;
		}
		if (!valid("dropbox", q.get("access_token"))) {
			throw new Reply(401, new JSONObject().put("error", "The given OAuth 2 access token doesn't exist or has expired."));
		}
		if (call.startsWith("content/1/files/auto/") || call.startsWith("content/1/thumbnails/auto/")) {
			// Thumbnails are the whole PNG here, where Dropbox scales them to the requested size
			// and gives JPEG unless PNG is asked for.
			send(exchange, 200, "image/png", image(call.substring(call.indexOf("/auto/") + 6)));
			return;
		}
		if (!call.startsWith("api/1/metadata/auto/")) {
			throw new Reply(404, new JSONObject().put("error", "Not found"));
		}
		String folder = call.substring("api/1/metadata/auto/".length());
		JSONArray contents = new JSONArray();
		// At the root only folders are listed, so loose files in img/ never appear, while Dropbox
		// lists files there too.
		List<String> photos = folder.isEmpty() ? albums() : photos(folder);
		if (photos == null) {
			throw new Reply(404, new JSONObject().put("error", "Path '/" + folder + "' not found"));
		}
		for (String entry : photos) {
			contents.put(new JSONObject().put("path", "/" + entry).put("is_dir", folder.isEmpty())
					.put("thumb_exists", !folder.isEmpty()).put("mime_type", folder.isEmpty() ? null : "image/png"));
		}
		send(exchange, 200, new JSONObject().put("path", "/" + folder).put("is_dir", true).put("contents", contents));
	}

	// ---- Picasa Web Albums (GData JSON): token, album list, album photos

	private JSONObject picasa(String call, Map<String, String> q) throws IOException, JSONException {
		if (call.equals("oauth2/token")) {
			// Picasa signs in with the device's Google account: there is no app key to check
			return oauth2Token("picasa", true);
		}
		if (!valid("picasa", q.get("access_token"))) {
			throw new Reply(403, "text/plain", "Token invalid - Invalid token: Cannot parse referred token string");
		}
		String prefix = "data/feed/api/user/default";
		JSONArray entries = new JSONArray();
		if (call.equals(prefix)) {
			for (String album : albums()) {
				List<String> photos = photos(album);
				entries.put(new JSONObject().put("gphoto$id", t(album)).put("title", t(album)).put("gphoto$numphotos", t(photos.size()))
						.put("media$group", thumbnail(photos.isEmpty() ? null : photos.get(0))));
			}
		} else {
			// The album id is the folder name here, where Picasa album ids are numbers.
			List<String> photos = call.startsWith(prefix + "/albumid/") ? photos(call.substring(prefix.length() + 9)) : null;
			if (photos == null) {
				throw new Reply(404, "text/plain", "No album found.");
			}
			for (String photo : photos) {
				int[] size = size(photo);
				entries.put(new JSONObject().put("gphoto$id", t(photo)).put("title", t(title(photo)))
						.put("content", new JSONObject().put("type", "image/png").put("src", url(photo)))
						.put("gphoto$width", t(size[0])).put("gphoto$height", t(size[1])).put("media$group", thumbnail(photo)));
			}
		}
		return new JSONObject().put("feed", new JSONObject().put("entry", entries));
	}

	private static JSONObject t(Object value) throws JSONException {
		return new JSONObject().put("$t", value);
	}

	private JSONObject thumbnail(String photo) throws JSONException {
		JSONArray list = new JSONArray();
		if (photo != null) {
			// The listed thumbnail is the full image though it claims 144 by 144, where Picasa
			// serves a scaled thumbnail.
			list.put(new JSONObject().put("url", url(photo)).put("width", 144).put("height", 144));
		}
		return new JSONObject().put("media$thumbnail", list);
	}

	// ---- Photobucket: token (new or refreshed), a user's albums, an album's media by offset

	private JSONObject photobucket(String call, Map<String, String> q) throws IOException, JSONException {
		if (call.equals("oauth/token")) {
			boolean refresh = "refresh_token".equals(q.get("grant_type"));
			JSONObject token = oauth2Token("photobucket", registered(q, "client_id", "client_secret")
					&& (!refresh || refreshTokens.containsKey(String.valueOf(q.get("refresh_token")))));
			String refreshToken = UUID.randomUUID().toString().replace("-", "");
			refreshTokens.put(refreshToken, USER);
			return token.put("refresh_token", refreshToken).put("username", USER);
		}
		if (!valid("photobucket", q.get("access_token"))) {
			throw new Reply(401, new JSONObject().put("status", "Exception").put("message", "Invalid access token"));
		}
		String[] parts = call.split("/");
		JSONObject content = new JSONObject();
		if (parts.length == 3 && parts[0].equals("users") && parts[2].equals("albums")) {
			if (!parts[1].equals(USER)) {
				return new JSONObject().put("status", "Exception").put("message", "User not found");
			}
			JSONArray albums = new JSONArray();
			for (String album : albums()) {
				List<String> photos = photos(album);
				albums.put(new JSONObject().put("id", album).put("name", album).put("photo_count", photos.size())
						.put("thumb", photos.isEmpty() ? null : url(photos.get(0))));
			}
			content.put("albums", albums);
		} else if (parts.length == 3 && parts[0].equals("albums") && parts[2].equals("media")) {
			List<String> photos = photos(parts[1]);
			if (photos == null) {
				return new JSONObject().put("status", "Exception").put("message", "Album not found");
			}
			int offset = Math.min(photos.size(), Integer.parseInt(q.get("offset")));
			JSONArray media = new JSONArray();
			for (String photo : photos.subList(offset, Math.min(photos.size(), offset + Integer.parseInt(q.get("limit"))))) {
				media.put(new JSONObject().put("thumbnailUrl", url(photo)).put("fileUrl", url(photo)).put("imageUrl", url(photo)));
			}
			content.put("media", media);
		} else {
			throw new Reply(404, new JSONObject().put("status", "Exception").put("message", "Not found"));
		}
		return new JSONObject().put("status", "OK").put("content", content);
	}

	// ---- HTTP

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
