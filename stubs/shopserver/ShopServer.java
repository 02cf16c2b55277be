// Stands in for the shop's REST API server behind PIO.getApiUrl(), which can't be had here. It answers
// print.io.network.RestClient from catalogue.json and the images in img/ (both beside this file): it
// computes prices, conversions, shipping, order totals with coupons and order numbers, and stores
// uploaded images. Listens on 127.0.0.1; ShopServer.start(port) in-process (0 = any free port), or
// main([port]) on its own. The data folder is the system property shopserver.dir (default stubs/shopserver).
package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ShopServer implements HttpHandler {

	private static ShopServer running;

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File dir;
	private final JSONObject data;
	private final String baseUrl;
	private final Map<String, Variant> variantsBySku = new HashMap<String, Variant>();
	private final Map<Integer, List<Variant>> variantsByProduct = new HashMap<Integer, List<Variant>>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private final List<JSONObject> readyMails = new ArrayList<JSONObject>();
	private final AtomicInteger lastOrderNumber = new AtomicInteger(100000);

	/** A product variant: one value of each option. */
	private static class Variant {
		JSONObject product;
		int[] values;
		String sku;
		double usd;
		int maxImages;
		int[] templateSize;
	}

	/** An error answer with its HTTP status. */
	private static class Failure extends RuntimeException {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Starts a server on 127.0.0.1 at port (0 = any free one), stopping an earlier one; returns its API base URL. */
	public static synchronized String start(int port) throws IOException {
		stop();
		running = new ShopServer(port, new File(System.getProperty("shopserver.dir", "stubs/shopserver")));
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
		System.out.println("Shop API at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	private ShopServer(int port, File dir) throws IOException {
		this.dir = dir;
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
			JSONArray products = data.getJSONArray("Products");
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.getJSONObject(i);
				List<Variant> list = new ArrayList<Variant>();
				JSONArray options = product.getJSONArray("Options");
				if (options.length() > 0) {
					addVariants(product, new int[options.length()], 0, list);
				}
				variantsByProduct.put(product.getInt("Id"), list);
				for (Variant v : list) {
					variantsBySku.put(v.sku, v);
				}
			}
		} catch (JSONException e) {
			throw new IOException("bad catalogue", e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", this);
		server.setExecutor(executor);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	/** Every combination of option values whose "If" values are among those chosen before it. */
	private void addVariants(JSONObject product, int[] chosen, int option, List<Variant> out) throws JSONException {
		JSONArray options = product.getJSONArray("Options");
		if (option == options.length()) {
			Variant v = new Variant();
			v.product = product;
			v.values = chosen.clone();
			v.usd = product.getDouble("Base");
			v.maxImages = product.optInt("Max", 1);
			StringBuilder sku = new StringBuilder("SKU-").append(product.getInt("Id"));
			for (int i = 0; i < chosen.length; i++) {
				JSONObject value = value(product, i, chosen[i]);
				sku.append('-').append(chosen[i]);
				v.usd += value.optDouble("P", 0);
				v.maxImages = value.optInt("Max", v.maxImages);
				if (value.has("Px")) {
					v.templateSize = new int[] { value.getJSONArray("Px").getInt(0), value.getJSONArray("Px").getInt(1) };
				} else if (v.templateSize == null && product.has("PxPerUnit")) {
					String[] size = value.getString("V").split(" ")[0].split("x");
					if (size.length == 2 && size[0].matches("\\d+") && size[1].matches("\\d+")) {
						int unit = product.getInt("PxPerUnit");
						v.templateSize = new int[] { Integer.parseInt(size[0]) * unit, Integer.parseInt(size[1]) * unit };
					}
				}
			}
			if (v.templateSize == null) {
				JSONArray t = product.optJSONArray("Template");
				v.templateSize = t != null ? new int[] { t.getInt(0), t.getInt(1) } : new int[] { 1000, 1000 };
			}
			v.sku = sku.toString();
			out.add(v);
			return;
		}
		JSONArray values = options.getJSONObject(option).getJSONArray("Values");
		for (int i = 0; i < values.length(); i++) {
			JSONArray only = values.getJSONObject(i).optJSONArray("If");
			boolean fits = only == null;
			for (int j = 0; !fits && j < only.length(); j++) {
				for (int k = 0; k < option; k++) {
					fits |= value(product, k, chosen[k]).getString("V").equals(only.getString(j));
				}
			}
			if (fits) {
				chosen[option] = i;
				addVariants(product, chosen, option + 1, out);
			}
		}
	}

	private static JSONObject value(JSONObject product, int option, int value) throws JSONException {
		return product.getJSONArray("Options").getJSONObject(option).getJSONArray("Values").getJSONObject(value);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring("/api/".length());
			boolean post = "POST".equals(exchange.getRequestMethod());
			byte[] body = readAll(exchange.getRequestBody());
			if (path.startsWith("img/")) {
				File file = new File(new File(dir, "img"), path.substring(4));
				if (!file.isFile() || path.contains("..")) {
					throw new Failure(404, "no image " + path);
				}
				send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
				return;
			}
			if (path.startsWith("images/") && !post) {
				byte[] image = uploads.get(path.substring(7));
				if (image == null) {
					throw new Failure(404, "no upload " + path);
				}
				send(exchange, 200, "image/jpeg", image);
				return;
			}
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			if (q.get("recipeId") == null || q.get("recipeId").isEmpty()) {
				throw new Failure(401, "recipeId missing");
			}
			if (post && path.equals("images")) {
				if (body.length == 0) {
					throw new Failure(400, "empty image");
				}
				String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
				uploads.put(name, body);
				sendJson(exchange, new JSONObject().put("Url", baseUrl + "images/" + name));
				return;
			}
			JSONObject in = post ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : null;
			sendJson(exchange, answer(exchange, (post ? "POST " : "GET ") + path, q, in));
		} catch (Failure f) {
			sendError(exchange, f.status, f.getMessage());
		} catch (JSONException | NumberFormatException e) {
			sendError(exchange, 400, String.valueOf(e.getMessage()));
		} catch (RuntimeException e) {
			sendError(exchange, 500, String.valueOf(e));
		}
	}

	private JSONObject answer(HttpExchange exchange, String request, Map<String, String> q, JSONObject in) throws JSONException {
		switch (request) {
		case "GET products":
			return products(q.get("currencyCode"));
		case "GET productvariants":
			return productVariants(Integer.parseInt(q.get("productId")), q.get("currencyCode"));
		case "GET productbuildinfo":
			return buildInfo(q.get("sku"));
		case "GET shippriceestimate":
			return shipPriceEstimate(Integer.parseInt(q.get("productId")), q.get("countryCode"), q.get("currencyCode"));
		case "GET countries":
			return countries();
		case "GET currencies":
			JSONArray currencies = new JSONArray();
			for (int i = 0; i < data.getJSONArray("Currencies").length(); i++) {
				currencies.put(currencyJson(data.getJSONArray("Currencies").getJSONObject(i)));
			}
			return new JSONObject().put("Currencies", currencies);
		case "GET userinfo":
			return userInfo(exchange.getRequestHeaders().getFirst("Accept-Language"));
		case "GET currency/convert":
			double amount = Double.parseDouble(q.get("amount").replace(',', '.'));
			double usd = amount / currency(q.get("fromCurrency")).getDouble("Rate");
			return new JSONObject().put("Price", round(usd * currency(q.get("toCurrency")).getDouble("Rate")));
		case "GET versions/active":
			return data.getJSONObject("Version");
		case "POST shippingprices":
			return shippingPrices(in);
		case "POST orders/priceestimate":
			return priceEstimate(in);
		case "POST orders":
			return placeOrder(in);
		case "POST addresses/validate":
			int score = addressScore(in);
			return new JSONObject().put("Success", score >= 88).put("Score", score);
		case "POST productreadymail":
			product(in.getInt("ProductId"));
			if (!in.optString("Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Failure(400, "bad e-mail");
			}
			synchronized (readyMails) {
				readyMails.add(in);
			}
			return new JSONObject().put("Success", true);
		default:
			throw new Failure(404, "unknown request " + request);
		}
	}

	// ---- catalogue

	private JSONObject products(String currencyCode) throws JSONException {
		JSONObject currency = currency(currencyCode);
		JSONArray out = new JSONArray();
		JSONArray products = data.getJSONArray("Products");
		for (int i = 0; i < products.length(); i++) {
			JSONObject p = products.getJSONObject(i);
			int id = p.getInt("Id");
			List<Variant> variants = variantsByProduct.get(id);
			double from = p.getDouble("Base");
			for (int j = 0; j < variants.size(); j++) {
				from = j == 0 ? variants.get(j).usd : Math.min(from, variants.get(j).usd);
			}
			JSONArray info = new JSONArray().put(new JSONObject().put("ContentType", "Text").put("Content", new JSONArray().put(p.getString("Desc"))));
			JSONArray details = p.getJSONArray("Details");
			for (int j = 0; j < details.length(); j++) {
				info.put(new JSONObject().put("Key", details.getJSONArray(j).getString(0)).put("ContentType", "List")
						.put("Content", new JSONArray().put(details.getJSONArray(j).getString(1))));
			}
			JSONObject image = new JSONObject().put("Url", image("product_" + id))
					.put("Types", new JSONArray().put("Featured").put("Grid").put("AppDetails"));
			out.put(new JSONObject().put("Id", id).put("Name", p.getString("Name"))
					.put("MinWidth", data.getInt("MinPhotoPx")).put("MinHeight", data.getInt("MinPhotoPx"))
					.put("ShortDescripton", p.getString("Desc"))
					.put("HasAvailableProductVariants", !variants.isEmpty())
					.put("IsFeatured", p.optBoolean("Featured")).put("IsComingSoon", p.optBoolean("ComingSoon"))
					.put("Info", info).put("Images", new JSONArray().put(image))
					.put("Categories", new JSONArray().put(category(p.getInt("Cat"))))
					.put("PriceInfo", price(from, currency)));
		}
		return new JSONObject().put("Products", out);
	}

	private JSONObject category(int id) throws JSONException {
		JSONArray categories = data.getJSONArray("Categories");
		for (int i = 0; i < categories.length(); i++) {
			if (categories.getJSONObject(i).getInt("Id") == id) {
				return categories.getJSONObject(i);
			}
		}
		throw new Failure(500, "no category " + id);
	}

	private JSONObject productVariants(int productId, String currencyCode) throws JSONException {
		JSONObject product = product(productId);
		JSONObject currency = currency(currencyCode);
		JSONArray variants = new JSONArray();
		for (Variant v : variantsByProduct.get(productId)) {
			JSONArray options = new JSONArray();
			for (int i = 0; i < v.values.length; i++) {
				options.put(optionJson(product, i, v.values[i]));
			}
			variants.put(new JSONObject().put("Sku", v.sku).put("Options", options).put("PriceInfo", price(v.usd, currency))
					.put("MaxImages", v.maxImages).put("PagesCount", product.optInt("Pages", 1)));
		}
		JSONArray productOptions = new JSONArray();
		JSONArray options = product.getJSONArray("Options");
		for (int i = 0; i < options.length(); i++) {
			JSONArray values = new JSONArray();
			for (int j = 0; j < options.getJSONObject(i).getJSONArray("Values").length(); j++) {
				values.put(optionJson(product, i, j));
			}
			productOptions.put(new JSONObject().put("Name", options.getJSONObject(i).getString("Name")).put("Values", values));
		}
		return new JSONObject().put("ProductVariants", variants).put("ProductOptions", productOptions);
	}

	private JSONObject optionJson(JSONObject product, int option, int index) throws JSONException {
		JSONObject value = value(product, option, index);
		String optionId = product.getInt("Id") + "." + option;
		return new JSONObject().put("OptionId", optionId)
				.put("Name", product.getJSONArray("Options").getJSONObject(option).getString("Name"))
				.put("Value", value.getString("V")).put("ValueId", value.optString("Id", optionId + "." + index))
				.put("ImageUrl", image(value.optString("Img", "option"))).put("CmValue", value.optString("Cm"));
	}

	/** Templates of a variant: one option per layout, one space with a design layer and one image layer per photo. */
	private JSONObject buildInfo(String sku) throws JSONException {
		Variant v = variant(sku);
		int w = v.templateSize[0], h = v.templateSize[1];
		JSONArray out = new JSONArray();
		JSONArray layouts = v.product.getJSONArray("Layouts");
		for (int i = 0; i < layouts.length(); i++) {
			String name = layouts.getString(i);
			JSONArray slots = data.getJSONObject("Layouts").getJSONArray(name);
			JSONArray layers = new JSONArray().put(new JSONObject().put("Type", "Design").put("Width", w).put("Height", h)
					.put("X1", 0).put("Y1", 0).put("X2", w).put("Y2", h)
					.put("OverlayImageUrl", image(v.product.optString("Overlay", "overlay_clear")))
					.put("BackgroundImageUrl", image("bg_white")));
			for (int j = 0; j < slots.length(); j++) {
				JSONArray s = slots.getJSONArray(j);
				int x1 = (int) Math.round(s.getDouble(0) * w), y1 = (int) Math.round(s.getDouble(1) * h);
				int x2 = (int) Math.round(s.getDouble(2) * w), y2 = (int) Math.round(s.getDouble(3) * h);
				layers.put(new JSONObject().put("Type", "Image").put("Width", x2 - x1).put("Height", y2 - y1)
						.put("X1", x1).put("Y1", y1).put("X2", x2).put("Y2", y2));
			}
			JSONObject space = new JSONObject().put("LayerCount", slots.length()).put("Layers", layers);
			out.put(new JSONObject().put("Name", name).put("ImageUrl", image(name.toLowerCase(Locale.US).replace(' ', '_')))
					.put("Spaces", new JSONArray().put(space)));
		}
		return new JSONObject().put("Options", out);
	}

	private JSONObject countries() throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray countries = data.getJSONArray("Countries");
		for (int i = 0; i < countries.length(); i++) {
			JSONObject c = countries.getJSONObject(i);
			out.put(new JSONObject().put("Name", c.getString("Name")).put("Code", c.getString("Code")).put("IsSupported", true)
					.put("MeasurementCode", c.getString("Measurement"))
					.put("FlagUrl", image("flag_" + c.getString("Code").toLowerCase(Locale.US)))
					.put("DefaultCurrency", currencyJson(currency(c.getString("Currency")))));
		}
		return new JSONObject().put("Countries", out);
	}

	/** The country of the caller's language region when the shop knows it, else the default. */
	private JSONObject userInfo(String acceptLanguage) throws JSONException {
		String code = data.getString("DefaultCountry");
		if (acceptLanguage != null) {
			String[] tag = acceptLanguage.split(",")[0].trim().split("[-_]");
			if (tag.length > 1 && country(tag[1]) != null) {
				code = tag[1].toUpperCase(Locale.US);
			}
		}
		return new JSONObject().put("CountryCode", code).put("CurrencyCode", country(code).getString("Currency"));
	}

	// ---- shipping and orders

	private JSONObject shipPriceEstimate(int productId, String countryCode, String currencyCode) throws JSONException {
		JSONObject product = product(productId);
		JSONObject currency = currency(currencyCode);
		JSONObject out = new JSONObject();
		JSONObject cheapest = null;
		if (shipsTo(product, countryCode)) {
			JSONArray options = shipOptions(countryCode);
			for (int i = 0; i < options.length(); i++) {
				if (cheapest == null || options.getJSONObject(i).getDouble("First") < cheapest.getDouble("First")) {
					cheapest = options.getJSONObject(i);
				}
			}
		}
		if (cheapest != null) {
			out.put("EstShipDays", cheapest.getInt("MaxDays"))
					.put("MinPrice", price(cheapest.getDouble("First"), currency));
		}
		return out;
	}

	/** Items of one lab that ship to the country travel together; items that don't ship there form shipments without options. */
	private List<List<JSONObject>> shipments(JSONArray items, String countryCode) throws JSONException {
		Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			Variant v = variantsBySku.get(item.optString("Sku"));
			String key = v == null ? "?" : (shipsTo(v.product, countryCode) ? "" : "!") + v.product.getString("Lab");
			if (!groups.containsKey(key)) {
				groups.put(key, new ArrayList<JSONObject>());
			}
			groups.get(key).add(item);
		}
		return new ArrayList<List<JSONObject>>(groups.values());
	}

	/** Ship options of a shipment with their prices in USD: the first item costs First, each further one Next. */
	private List<JSONObject> pricedOptions(List<JSONObject> shipment, String countryCode) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		int quantity = 0;
		for (JSONObject item : shipment) {
			Variant v = variantsBySku.get(item.optString("Sku"));
			if (v == null || !shipsTo(v.product, countryCode)) {
				return out;
			}
			quantity += item.getInt("Quantity");
		}
		JSONArray options = shipOptions(countryCode);
		for (int i = 0; i < options.length(); i++) {
			JSONObject o = options.getJSONObject(i);
			out.add(new JSONObject(o.toString()).put("Usd", o.getDouble("First") + o.getDouble("Next") * (quantity - 1)));
		}
		return out;
	}

	private JSONObject shippingPrices(JSONObject request) throws JSONException {
		String countryCode = request.getString("CountryCode");
		JSONObject currency = currency(request.getString("CurrencyCode"));
		country(countryCode, true);
		JSONArray result = new JSONArray();
		for (List<JSONObject> shipment : shipments(request.getJSONArray("Items"), countryCode)) {
			JSONArray skus = new JSONArray();
			for (JSONObject item : shipment) {
				skus.put(item.optString("Sku"));
			}
			JSONArray options = new JSONArray();
			for (JSONObject o : pricedOptions(shipment, countryCode)) {
				options.put(new JSONObject().put("Id", o.getInt("Id")).put("Name", o.getString("Name"))
						.put("MethodType", o.getString("MethodType")).put("DaysToDelivery", o.getInt("MaxDays"))
						.put("Price", price(o.getDouble("Usd"), currency)));
			}
			result.put(new JSONObject().put("Skus", skus).put("ShipOptions", options));
		}
		return new JSONObject().put("Result", result);
	}

	/**
	 * Prices an order in its currency: items, shipping per shipment (the option an item names as its
	 * ShipMethodId, else the standard one) and the coupon's savings. HadError for an unknown item or coupon.
	 */
	private JSONObject totals(JSONObject order) throws JSONException {
		String countryCode = order.getJSONObject("ShipToAddress").getString("CountryCode");
		JSONObject currency = currency(order.getJSONObject("Payment").getString("CurrencyCode"));
		country(countryCode, true);
		JSONArray items = order.getJSONArray("Items");
		boolean error = items.length() == 0, shipsAll = true;
		double subTotal = 0, shipping = 0;
		for (int i = 0; i < items.length(); i++) {
			Variant v = variantsBySku.get(items.getJSONObject(i).optString("Sku"));
			int quantity = items.getJSONObject(i).optInt("Quantity");
			error |= v == null || quantity < 1;
			subTotal += v == null ? 0 : v.usd * quantity;
		}
		for (List<JSONObject> shipment : shipments(items, countryCode)) {
			JSONObject pick = null;
			for (JSONObject o : pricedOptions(shipment, countryCode)) {
				for (JSONObject item : shipment) {
					if (item.optInt("ShipMethodId") == o.getInt("Id")) {
						pick = o;
					}
				}
				if (pick == null && o.getString("MethodType").equalsIgnoreCase("Standard")) {
					pick = o;
				}
			}
			shipsAll &= pick != null;
			shipping += pick == null ? 0 : pick.getDouble("Usd");
		}
		String code = order.optString("CouponCode");
		JSONObject coupon = null;
		JSONArray coupons = data.getJSONArray("Coupons");
		for (int i = 0; i < coupons.length(); i++) {
			if (coupons.getJSONObject(i).getString("Code").equalsIgnoreCase(code.trim())) {
				coupon = coupons.getJSONObject(i);
			}
		}
		error |= coupon == null && !code.trim().isEmpty() && !code.equals("null");
		double savings = 0;
		if (coupon != null && subTotal >= coupon.optDouble("MinTotal", 0)) {
			savings = coupon.has("Percent") ? subTotal * coupon.getDouble("Percent") / 100 : Math.min(coupon.getDouble("Amount"), subTotal);
		}
		double rate = currency.getDouble("Rate");
		double total = round(subTotal * rate) + round(shipping * rate) - round(savings * rate);
		return new JSONObject().put("HadError", error).put("HadCouponApply", !error && savings > 0)
				.put("CouponSavings", price(savings, currency)).put("SubTotal", price(subTotal, currency))
				.put("Shipping", price(shipping, currency)).put("Total", price(total / rate, currency))
				.put("ShipsAll", shipsAll);
	}

	private JSONObject priceEstimate(JSONObject order) throws JSONException {
		JSONObject totals = totals(order);
		totals.remove("ShipsAll");
		return totals;
	}

	private JSONObject placeOrder(JSONObject order) throws JSONException {
		JSONObject totals = totals(order);
		if (totals.getBoolean("HadError")) {
			throw new Failure(400, "unknown item, quantity or coupon");
		}
		if (!totals.getBoolean("ShipsAll")) {
			throw new Failure(400, "items that don't ship to " + order.getJSONObject("ShipToAddress").getString("CountryCode"));
		}
		if (addressScore(order.getJSONObject("ShipToAddress")) < 88) {
			throw new Failure(400, "incomplete address");
		}
		JSONArray items = order.getJSONArray("Items");
		for (int i = 0; i < items.length(); i++) {
			JSONArray images = items.getJSONObject(i).optJSONArray("Images");
			if (images == null || images.length() == 0 || images.getJSONObject(0).optString("Url").isEmpty()) {
				throw new Failure(400, "item " + i + " has no print image");
			}
		}
		String number = String.valueOf(lastOrderNumber.incrementAndGet());
		return new JSONObject().put("OrderNumber", number).put("Total", totals.getJSONObject("Total"));
	}

	/** 100 for a complete address whose postal code fits its country; each gap costs points. */
	private int addressScore(JSONObject a) throws JSONException {
		JSONObject country = country(a.optString("CountryCode"));
		if (country == null) {
			return 0;
		}
		int score = 100;
		score -= a.optString("FirstName").trim().isEmpty() || a.optString("LastName").trim().isEmpty() ? 10 : 0;
		score -= a.optString("Line1").trim().isEmpty() ? 30 : 0;
		score -= a.optString("City").trim().isEmpty() ? 20 : 0;
		score -= country.optBoolean("NeedsState") && a.optString("State").trim().isEmpty() ? 15 : 0;
		score -= a.optString("PostalCode").trim().matches(country.getString("Postal")) ? 0 : 25;
		return Math.max(score, 0);
	}

	// ---- lookups and formatting

	private JSONObject product(int id) throws JSONException {
		JSONArray products = data.getJSONArray("Products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getInt("Id") == id) {
				return products.getJSONObject(i);
			}
		}
		throw new Failure(404, "no product " + id);
	}

	private Variant variant(String sku) throws JSONException {
		Variant v = variantsBySku.get(sku);
		if (v == null) {
			throw new Failure(404, "no variant " + sku);
		}
		return v;
	}

	private JSONObject currency(String code) throws JSONException {
		JSONArray currencies = data.getJSONArray("Currencies");
		for (int i = 0; i < currencies.length(); i++) {
			if (currencies.getJSONObject(i).getString("Code").equalsIgnoreCase(code)) {
				return currencies.getJSONObject(i);
			}
		}
		throw new Failure(400, "unknown currency " + code);
	}

	private static JSONObject currencyJson(JSONObject c) throws JSONException {
		return new JSONObject().put("Name", c.getString("Name")).put("Code", c.getString("Code")).put("Format", c.getString("Format"));
	}

	private JSONObject country(String code) throws JSONException {
		JSONArray countries = data.getJSONArray("Countries");
		for (int i = 0; i < countries.length(); i++) {
			if (countries.getJSONObject(i).getString("Code").equalsIgnoreCase(code)) {
				return countries.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject country(String code, boolean required) throws JSONException {
		JSONObject country = country(code);
		if (country == null && required) {
			throw new Failure(400, "unknown country " + code);
		}
		return country;
	}

	private JSONArray shipOptions(String countryCode) throws JSONException {
		return data.getJSONObject("ShipOptions").getJSONArray(country(countryCode, true).getString("Zone"));
	}

	private boolean shipsTo(JSONObject product, String countryCode) throws JSONException {
		JSONArray to = product.optJSONArray("ShipsTo");
		for (int i = 0; to != null && i < to.length(); i++) {
			if (to.getString(i).equalsIgnoreCase(countryCode)) {
				return true;
			}
		}
		return to == null;
	}

	/** A USD amount in the currency: {"Price", "FormattedPrice"}. */
	private static JSONObject price(double usd, JSONObject currency) throws JSONException {
		double amount = round(usd * currency.getDouble("Rate"));
		return new JSONObject().put("Price", amount)
				.put("FormattedPrice", currency.getString("Format").replace("{1}", String.format(Locale.US, "%.2f", amount)));
	}

	private static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	private String image(String name) {
		return baseUrl + "img/" + name + ".png";
	}

	// ---- HTTP

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", ("{\"Error\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
