/*
 * Builds request Runnables for the shop's REST API and a few outside services, plus a blocking
 * image upload and a threaded GET used by the photo sources. Each public factory picks a URL
 * through apiUrl (path, recipe id, encoded query pairs), optionally a JSON body, and a Parser; get
 * and post both lead into call, whose Runnable opens the connection, writes the body, reads the
 * answer and parses it only on a 2xx code. Nothing runs until the caller runs the Runnable, so the
 * caller chooses the thread, and Android refuses network work on its main thread by default. The
 * callback is invoked on that same thread.
 */
package print.io.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import print.io.PIO;
import print.io.beans.Address;
import print.io.beans.ConvertedCurrency;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.Version;
import print.io.beans.cart.OrderPriceResult;
import print.io.beans.cart.ShippingPricesRequest;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderResult;
import print.io.beans.productvariants.PaymentValidationResponse;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.Result;
import print.io.beans.productvariants.ShipPriceEstimate;
import print.io.beans.productvariants.ShippingPricesResponse;
import print.io.beans.restresult.FileUploadResult;
import print.io.beans.restresult.FileUploadResult.FileUploadStatusCode;
import unnamed.ResponseCallback;
import unnamed.ResultCallback;

/**
 * Requests to the shop's API at PIO.getApiUrl(). Each factory returns a Runnable that performs the
 * call on the thread that runs it and reports to the callback: completed (an answer came), success
 * (a 2xx answer that parsed), the HTTP status (-1 without one) and the parsed result.
 */
public class RestClient {

	/**
	 * Used as is by getGooglePlacesDetails, so those requests carry no recipe id.
	 */
	private static final String GOOGLE_PLACES_DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json";
	/**
	 * Milliseconds, applied separately to connecting and to reading, so one call can wait 30 s for
	 * each.
	 */
	private static final int TIMEOUT = 30000;

	/** Turns an answer into its bean. */
	private static abstract class Parser<T> {
		abstract T parse(JSONObject json) throws JSONException;
	}

	/**
	 * getJSONArray throws when "Products" is missing, which call turns into success false while
	 * still reporting the 2xx code.
	 */
	public static Runnable getAllProducts(Context context, String countryCode, String currencyCode, String languageCode, ResponseCallback<ArrayList<Product>> callback) {
		return get(apiUrl("products", "countryCode", countryCode, "currencyCode", currencyCode, "languageCode", languageCode), callback, new Parser<ArrayList<Product>>() {
			ArrayList<Product> parse(JSONObject json) throws JSONException {
				JSONArray arr = json.getJSONArray("Products");
				ArrayList<Product> list = new ArrayList<Product>();
				for (int i = 0; i < arr.length(); i++) {
					list.add(new Product(arr.getJSONObject(i)));
				}
				return list;
			}
		});
	}

	/**
	 * The product id goes into the query as its decimal text.
	 */
	public static Runnable getProductVariants(Context context, int productId, String countryCode, String currencyCode, String languageCode, ResponseCallback<ProductVariants> callback) {
		return get(apiUrl("productvariants", "productId", String.valueOf(productId), "countryCode", countryCode, "currencyCode", currencyCode, "languageCode", languageCode), callback, new Parser<ProductVariants>() {
			ProductVariants parse(JSONObject json) {
				return new ProductVariants(json);
			}
		});
	}

	public static Runnable getProductBuildInfo(Context context, String sku, String languageCode, ResponseCallback<ProductBuildInfoResponse> callback) {
		return get(apiUrl("productbuildinfo", "sku", sku, "languageCode", languageCode), callback, new Parser<ProductBuildInfoResponse>() {
			ProductBuildInfoResponse parse(JSONObject json) {
				return new ProductBuildInfoResponse(json);
			}
		});
	}

	public static Runnable getShipPriceEstimate(Context context, int productId, String countryCode, String currencyCode, String languageCode, ResponseCallback<ShipPriceEstimate> callback) {
		return get(apiUrl("shippriceestimate", "productId", String.valueOf(productId), "countryCode", countryCode, "currencyCode", currencyCode, "languageCode", languageCode), callback, new Parser<ShipPriceEstimate>() {
			ShipPriceEstimate parse(JSONObject json) {
				return new ShipPriceEstimate(json);
			}
		});
	}

	public static Runnable getAllCountries(Context context, String languageCode, ResponseCallback<ArrayList<Country>> callback) {
		return get(apiUrl("countries", "languageCode", languageCode), callback, new Parser<ArrayList<Country>>() {
			ArrayList<Country> parse(JSONObject json) throws JSONException {
				// Same shape as getAllProducts: a missing "Countries" array fails the parse rather
				// than giving an empty list.
				JSONArray arr = json.getJSONArray("Countries");
				ArrayList<Country> list = new ArrayList<Country>();
				for (int i = 0; i < arr.length(); i++) {
					list.add(new Country(arr.getJSONObject(i)));
				}
				return list;
			}
		});
	}

	public static Runnable getAllCurrencies(Context context, String languageCode, ResponseCallback<ArrayList<Currency>> callback) {
		return get(apiUrl("currencies", "languageCode", languageCode), callback, new Parser<ArrayList<Currency>>() {
			ArrayList<Currency> parse(JSONObject json) throws JSONException {
				JSONArray arr = json.getJSONArray("Currencies");
				ArrayList<Currency> list = new ArrayList<Currency>();
				for (int i = 0; i < arr.length(); i++) {
					list.add(new Currency(arr.getJSONObject(i)));
				}
				return list;
			}
		});
	}

	/** The caller's default country and currency ({"CountryCode", "CurrencyCode"}). */
	public static Runnable getUserInfo(Context context, String languageCode, ResponseCallback<JSONObject> callback) {
		// The parsed answer is handed on unchanged; the caller reads its keys.
		return get(apiUrl("userinfo", "languageCode", languageCode), callback, new Parser<JSONObject>() {
			JSONObject parse(JSONObject json) {
				return json;
			}
		});
	}

	public static Runnable convertCurrency(Context context, String amount, String fromCurrency, String toCurrency, ResponseCallback<ConvertedCurrency> callback) {
		// amount is sent as given, only URL-encoded, so its number format is up to the caller.
		return get(apiUrl("currency/convert", "amount", amount, "fromCurrency", fromCurrency, "toCurrency", toCurrency), callback, new Parser<ConvertedCurrency>() {
			ConvertedCurrency parse(JSONObject json) {
				return new ConvertedCurrency(json);
			}
		});
	}

	public static Runnable getShippingPrices(Context context, ShippingPricesRequest request, ResponseCallback<ShippingPricesResponse> callback) {
		// request.toJson() runs now, when the Runnable is made, so later changes to request are
		// not sent.
		return post(apiUrl("shippingprices"), request.toJson(), callback, new Parser<ShippingPricesResponse>() {
			ShippingPricesResponse parse(JSONObject json) {
				return new ShippingPricesResponse(json);
			}
		});
	}

	public static Runnable priceEstimate(Context context, Order order, ResponseCallback<OrderPriceResult> callback) {
		// Sends the same order body as placeOrder; only the path and the parsed bean differ.
		return post(apiUrl("orders/priceestimate"), order.toJson(), callback, new Parser<OrderPriceResult>() {
			OrderPriceResult parse(JSONObject json) {
				return new OrderPriceResult(json);
			}
		});
	}

	public static Runnable placeOrder(Context context, Order order, ResponseCallback<OrderResult> callback) {
		return post(apiUrl("orders"), order.toJson(), callback, new Parser<OrderResult>() {
			OrderResult parse(JSONObject json) {
				return new OrderResult(json);
			}
		});
	}

	public static Runnable validateAddress(Context context, print.io.beans.productvariants.Address address, ResponseCallback<Result> callback) {
		return post(apiUrl("addresses/validate"), address.toJson(), callback, new Parser<Result>() {
			Result parse(JSONObject json) {
				return new Result(json);
			}
		});
	}

	public static Runnable getPaymentValidation(Context context, String packageName, String receipt, ResponseCallback<PaymentValidationResponse> callback) {
		// The body is built here, before the Runnable exists; a JSONException becomes an
		// IllegalArgumentException thrown to the caller of this factory.
		JSONObject body = new JSONObject();
		try {
			body.put("PackageName", packageName).put("Receipt", receipt);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return post(apiUrl("payments/validate"), body, callback, new Parser<PaymentValidationResponse>() {
			PaymentValidationResponse parse(JSONObject json) {
				return new PaymentValidationResponse(json);
			}
		});
	}

	/** Google's details of a place, outside the shop's API. */
	public static Runnable getGooglePlacesDetails(String placeId, ResponseCallback<Address> callback) {
		// Not built by apiUrl: placeId is the only query pair, and an answer without "result"
		// fails the parse.
		return get(GOOGLE_PLACES_DETAILS_URL + "?placeid=" + encode(placeId), callback, new Parser<Address>() {
			Address parse(JSONObject json) throws JSONException {
				return new Address(json.getJSONObject("result"));
			}
		});
	}

	public static Runnable getActiveVersion(Activity activity, ResponseCallback<Version> callback) {
		// The platform pair asks for the Android release.
		return get(apiUrl("versions/active", "platform", "android"), callback, new Parser<Version>() {
			Version parse(JSONObject json) {
				return new Version(json);
			}
		});
	}

	/** Asks the shop to e-mail when a coming-soon product can be ordered; nobody hears the answer. */
	public static Runnable productReadyMail(Context context, String email, Product product) {
		JSONObject body = new JSONObject();
		try {
			body.put("Email", email).put("ProductId", product.getId());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		// The callback is empty: completed, success and the result are all dropped.
		return post(apiUrl("productreadymail"), body, new ResponseCallback<JSONObject>() {
			@Override
			public void onResponse(boolean completed, boolean success, int code, JSONObject result) {
			}
		}, new Parser<JSONObject>() {
			JSONObject parse(JSONObject json) {
				return json;
			}
		});
	}

	/** Uploads a JPEG file on the calling thread; the result holds the URL the shop serves it at. */
	public static FileUploadResult uploadImage(String path, Context context) {
		File file = new File(path);
		// isFile is false both for a missing path and for a directory, and no connection is opened
		// then.
		if (!file.isFile()) {
			return new FileUploadResult(FileUploadStatusCode.UPLOAD_FAILED_FILED_DOES_NOT_EXIST, null);
		}
		try {
			// POST with a content type turns on output in open, so the file bytes become the
			// request body.
			HttpURLConnection connection = open(apiUrl("images"), "POST", "image/jpeg");
			OutputStream out = connection.getOutputStream();
			InputStream in = new FileInputStream(file);
			// Both streams are closed even when copying fails; closing out ends the body before
			// the response code is asked for.
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			int code = connection.getResponseCode();
			// code / 100 == 2 accepts 200 through 299, e.g. 201 / 100 gives 2.
			if (code / 100 == 2) {
				// A 2xx answer without "Url" throws JSONException and ends as UPLOAD_FAILED.
				return new FileUploadResult(FileUploadStatusCode.UPLOAD_SUCCESSFUL, new JSONObject(read(connection.getInputStream())).getString("Url"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on non-2xx codes and after every caught exception.
		return new FileUploadResult(FileUploadStatusCode.UPLOAD_FAILED, null);
	}

	/**
	 * GETs an outside URL with params added to its query on a new thread, and hands the body (also
	 * of an error answer) to the callback on the main thread; false with the error when no answer came.
	 */
	public static void asyncGet(final String url, final Bundle params, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder query = new StringBuilder(url);
				if (params != null) {
					for (String key : params.keySet()) {
						// The first pair adds '?' unless url already has one, later pairs '&';
						// keys and values are URL-encoded, and a value goes through
						// String.valueOf, so a null value is sent as the text null.
						query.append(query.indexOf("?") < 0 ? '?' : '&').append(encode(key)).append('=').append(encode(String.valueOf(params.get(key))));
					}
				}
				boolean answered = false;
				String text;
				try {
					HttpURLConnection connection = open(query.toString(), "GET", null);
					int code = connection.getResponseCode();
					// Codes of 400 and up are read from the error stream and still passed on with
					// true, so the callback must look inside the text for an error.
					text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
					answered = true;
				} catch (IOException e) {
					// On failure the exception's text is passed instead of a body, with false.
					text = e.toString();
				}
				final boolean ok = answered;
				final String result = text;
				// Posting to the main looper lets the callback touch views while the network work
				// stays on the new thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(ok, result);
					}
				});
			}
		}).start();
	}

	private static <T> Runnable get(String url, ResponseCallback<T> callback, Parser<T> parser) {
		return call(url, null, callback, parser);
	}

	private static <T> Runnable post(String url, JSONObject body, ResponseCallback<T> callback, Parser<T> parser) {
		// toString runs at factory time, so the body is fixed when the Runnable is made.
		return call(url, body.toString(), callback, parser);
	}

	private static <T> Runnable call(final String url, final String body, final ResponseCallback<T> callback, final Parser<T> parser) {
		return new Runnable() {
			@Override
			public void run() {
				// completed becomes true only once a body has been read, code stays -1 until a
				// status arrives, and result stays null unless a 2xx body parses.
				boolean completed = false;
				int code = -1;
				T result = null;
				try {
					// A null body means GET with no content type; a body means POST with JSON in
					// UTF-8.
					HttpURLConnection connection = open(url, body == null ? "GET" : "POST", body == null ? null : "application/json; charset=utf-8");
					if (body != null) {
						OutputStream out = connection.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					code = connection.getResponseCode();
					// read gives an empty string when the error stream is null, so an error
					// without a body still counts as completed.
					String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
					completed = true;
					// Non-2xx answers are read but never parsed, so a 404 reports (true, false,
					// 404, null).
					if (code / 100 == 2) {
						result = parser.parse(new JSONObject(text));
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// success is derived from result, so a parser returning null also counts as
				// failure; exceptions other than IOException and JSONException leave run before
				// this line.
				callback.onResponse(completed, result != null, code, result);
			}
		};
	}

	/** The API URL of path with the recipe id and the given name/value pairs as its query. */
	private static String apiUrl(String path, String... params) {
		// Example: apiUrl("countries", "languageCode", "en") gives the API base, then
		// countries?recipeId= and the encoded id, then &languageCode=en; path is appended straight
		// onto PIO.getApiUrl().
		StringBuilder url = new StringBuilder(PIO.getApiUrl()).append(path).append("?recipeId=").append(encode(PIO.getRecipeID()));
		// params must alternate name and value; names are appended raw, values encoded, and an odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
		}
		return url.toString();
	}

	private static HttpURLConnection open(String url, String method, String contentType) throws IOException {
		// openConnection does not connect yet, so the settings below take effect before the first
		// read or write.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept", "application/json");
		// The device locale's language tag, e.g. en-US, goes with every request.
		connection.setRequestProperty("Accept-Language", Locale.getDefault().toLanguageTag());
		if (contentType != null) {
			// Output is enabled only when a body will be written.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
		}
		return connection;
	}

	private static String read(InputStream in) throws IOException {
		// getErrorStream can return null, e.g. for an error answer with no body, so an empty
		// string is returned instead.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// Bytes are collected first and decoded once as UTF-8, so a multi-byte character split
		// across two reads stays intact.
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// read returns -1 at the end, which stops the loop; each pass writes the n bytes just
		// read.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}

	private static String encode(String value) {
		try {
			// null is encoded as the empty string, and spaces become '+'; the exception cannot
			// occur because every Java platform supports UTF-8.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
