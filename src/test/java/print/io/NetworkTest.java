package print.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import print.io.beans.ConvertedCurrency;
import print.io.beans.Product;
import print.io.beans.ProductVariants;
import print.io.beans.cart.OrderPriceResult;
import print.io.beans.cart.ShippingPricesRequest;
import print.io.beans.cart.SkuQuantityPair;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Image;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.OrderResult;
import print.io.beans.productvariants.Payment;
import print.io.beans.productvariants.ProductBuildInfo.ProductBuildInfoType;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductBuildInfoSpace;
import print.io.beans.productvariants.ProductBuildOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.productvariants.ShipItem;
import print.io.beans.productvariants.ShippingPricesResponse;
import print.io.beans.restresult.FileUploadResult;
import print.io.network.RestClient;
import unnamed.ApiCallback;
import unnamed.BatchFetchCallback;
import unnamed.RestRequests;

/** RestRequests and RestClient against the replacement shop server, as the screens call them. */
public class NetworkTest extends ShopTestCase {

	/** Keeps what a request delivered. */
	static class Got<T> extends ApiCallback<T> {
		T result;
		int results, failures;

		@Override
		public void onResult(T r) {
			result = r;
			results++;
		}

		@Override
		public void onFailure() {
			failures++;
		}
	}

	/** A batch that counts its reports. */
	static class Batch extends BatchFetchCallback {
		int successes, failures;

		Batch(ActivitySideMenu activity) {
			super(activity);
		}

		@Override
		public void onSuccess() {
			successes++;
		}

		@Override
		public void onFailure() {
			failures++;
		}
	}

	ActivityCurrency screen;

	@Before
	public void openScreen() throws Exception {
		screen = open(ActivityCurrency.class, new Intent(app, ActivityCurrency.class));
		waitUntil(() -> screen.getCountry() != null && screen.getCurrency() != null);
	}

	static <T> T await(final Got<T> got) throws Exception {
		waitUntil(() -> got.results + got.failures > 0);
		return got.result;
	}

	ProductVariant variant(int productId, String... values) throws Exception {
		Got<ProductVariants> got = new Got<ProductVariants>();
		RestRequests.loadProductVariants(productId, screen, got);
		for (ProductVariant v : await(got).getProductVariants()) {
			List<String> chosen = new ArrayList<String>();
			for (Option o : v.getOptions()) {
				chosen.add(o.getValue());
			}
			if (chosen.equals(Arrays.asList(values))) {
				return v;
			}
		}
		throw new AssertionError("no variant " + Arrays.toString(values));
	}

	static Order order(String country, String coupon, Address address, OrderItem... items) throws Exception {
		if (address == null) {
			address = new Address(new JSONObject().put("CountryCode", country));
		}
		return new Order(address, null, new ArrayList<OrderItem>(Arrays.asList(items)),
				new Payment(new JSONObject().put("CurrencyCode", "USD")), "android", false, "", coupon);
	}

	@Test
	public void catalogueListsTheProductsWithTheirCheapestVariantPrice() throws Exception {
		Got<ArrayList<Product>> got = new Got<ArrayList<Product>>();
		RestRequests.loadAllProducts(null, screen, got);
		ArrayList<Product> products = await(got);
		assertEquals(23, products.size());
		Product canvas = Product.findById(products, 43);
		assertEquals("Canvas Wraps", canvas.getName());
		assertEquals("$49.99", canvas.getPriceInfo().getFormattedPrice());
		assertTrue(canvas.isFeatured());
		assertEquals("Wall Decor", canvas.getCategoryArray().get(0).getName());
		assertTrue(canvas.getFeaturedImage().endsWith("/img/product_43.png"));
		assertEquals(0.29, Product.findById(products, 121).getPriceInfo().getPrice(), 0.001);
		assertTrue(Product.findById(products, 61).isComingSoon());
	}

	@Test
	public void variantsCombineOnlyTheOptionValuesThatFitAndAddTheirPrices() throws Exception {
		Got<ProductVariants> got = new Got<ProductVariants>();
		RestRequests.loadProductVariants(43, screen, got);
		ProductVariants variants = await(got);
		// 2 shapes, each with its 2 sizes, times 3 wraps
		assertEquals(12, variants.getProductVariants().size());
		assertEquals("Canvas Size", variants.getProductOptions().get(1).getName());
		assertEquals(4, variants.getProductOptions().get(1).getValues().size());
		for (ProductVariant v : variants.getProductVariants()) {
			assertEquals(v.getOptions().get(0).getValue().equals("Square"), v.getOptions().get(1).getValue().matches("(12x12|20x20) in"));
		}
		ProductVariant big = variant(43, "Square", "20x20 in", "Image Wrap");
		assertEquals("$84.99", big.getPriceInfo().getFormattedPrice());
		assertEquals("50x50 cm", big.getOptions().get(1).getCmValue());
	}

	@Test
	public void buildInfoGivesTheLayoutsWithTheirSlotsInTemplatePixels() throws Exception {
		Got<ProductBuildInfoResponse> got = new Got<ProductBuildInfoResponse>();
		RestRequests.loadProductBuildInfo(variant(43, "Square", "12x12 in", "Black Wrap").getSku(), screen, got);
		ArrayList<ProductBuildOption> layouts = await(got).getOptions();
		assertEquals(3, layouts.size());
		ProductBuildInfoSpace space = ProductBuildOption.findByName(layouts, "2 Photos").getProductBuildInfoSpaces().get(0);
		assertEquals(2, space.getLayerCount());
		assertEquals(600, space.getBuildInfoByType(ProductBuildInfoType.DESIGN).getWidth());
		assertEquals(300, space.createCustomizationSubimages().get(1).top);
		assertEquals(600, space.createCustomizationSubimages().get(1).bottom);
	}

	@Test
	public void currencyConversionTakesFromToAndAmount() throws Exception {
		Got<ConvertedCurrency> got = new Got<ConvertedCurrency>();
		RestRequests.convertCurrency("USD", "CAD", "10.00", screen, got);
		assertEquals(12.5, await(got).getPrice(), 0.001);
	}

	@Test
	public void shippingIsPricedPerShipmentAndItemsThatDontShipGetNoOption() throws Exception {
		String prints = variant(121, "Glossy", "4x6 inch").getSku();
		String canvas = variant(43, "Square", "12x12 in", "Black Wrap").getSku();
		String blanket = variant(118, "30x40 inch").getSku();
		Got<ShippingPricesResponse> got = new Got<ShippingPricesResponse>();
		RestRequests.loadShippingPrices(new ShippingPricesRequest("10001", "US", "NY", "USD", "en", Arrays.asList(
				new SkuQuantityPair(prints, 3), new SkuQuantityPair(canvas, 1))), screen, got);
		List<ShipItem> shipments = await(got).getResult();
		assertEquals(2, shipments.size());
		assertEquals(Arrays.asList(prints), shipments.get(0).getSkus());
		// the first item 4.99, each further one 1.00
		assertEquals("Standard", shipments.get(0).getShipOptions().get(0).getMethodType());
		assertEquals(6.99, shipments.get(0).getShipOptions().get(0).getPrice().getPrice(), 0.001);
		assertEquals(4.99, shipments.get(1).getShipOptions().get(0).getPrice().getPrice(), 0.001);

		got = new Got<ShippingPricesResponse>();
		RestRequests.loadShippingPrices(new ShippingPricesRequest("SW1A 1AA", "GB", "", "GBP", "en", Arrays.asList(
				new SkuQuantityPair(prints, 1), new SkuQuantityPair(blanket, 1))), screen, got);
		shipments = await(got).getResult();
		assertEquals("£7.99", shipments.get(0).getShipOptions().get(0).getPrice().getFormattedPrice());
		assertTrue(shipments.get(1).getShipOptions().isEmpty());
	}

	@Test
	public void aKnownCouponIsAppliedAndAnUnknownOneRefused() throws Exception {
		String sku = variant(43, "Square", "12x12 in", "Black Wrap").getSku();
		Got<OrderPriceResult> got = new Got<OrderPriceResult>();
		RestRequests.estimatePrice(order("US", "photo10", null, new OrderItem(2, sku, 1, null)), screen, got);
		OrderPriceResult applied = await(got);
		assertFalse(applied.isHadError());
		assertTrue(applied.isHadCouponApply());
		assertEquals(10.0, applied.getCouponSavings().getPrice(), 0.001);

		got = new Got<OrderPriceResult>();
		RestRequests.estimatePrice(order("US", "NOSUCHCODE", null, new OrderItem(2, sku, 1, null)), screen, got);
		assertTrue(await(got).isHadError());
		assertFalse(got.result.isHadCouponApply());
		assertEquals(0, got.result.getCouponSavings().getPrice(), 0.001);
	}

	@Test
	public void eachPlacedOrderGetsANewNumberAndAnIncompleteAddressIsRefused() throws Exception {
		String sku = variant(121, "Matte", "5x7 inch").getSku();
		ArrayList<Image> images = new ArrayList<Image>(Arrays.asList(new Image(0, PIO.getApiUrl() + "images/x.jpg", "{}", "")));
		Address home = new Address("Ann", "Lee", "1 Main St", "", "New York", "NY", "US", "10001", false, "555", "a@b.co");
		String[] numbers = new String[2];
		for (int i = 0; i < 2; i++) {
			Got<OrderResult> got = new Got<OrderResult>();
			RestRequests.placeOrder(order("US", "", home, new OrderItem(1, sku, -1, images)), screen, got);
			numbers[i] = await(got).getOrderNumber();
		}
		assertNotNull(numbers[0]);
		assertEquals(Integer.parseInt(numbers[0]) + 1, Integer.parseInt(numbers[1]));

		Got<OrderResult> refused = new Got<OrderResult>();
		Address noStreet = new Address("Ann", "Lee", "", "", "New York", "NY", "US", "10001", false, "555", "a@b.co");
		RestRequests.placeOrder(order("US", "", noStreet, new OrderItem(1, sku, -1, images)), screen, refused);
		assertNull(await(refused));
		assertEquals(1, refused.failures);
	}

	@Test
	public void anUploadedImageIsServedBackAtItsUrl() throws Exception {
		File file = new File(app.getCacheDir(), "print.jpg");
		byte[] bytes = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
		Files.write(file.toPath(), bytes);
		FileUploadResult result = RestClient.uploadImage(file.getPath(), app);
		assertTrue(result.isSuccessful());
		InputStream in = new URL(result.getUrl()).openStream();
		assertArrayEquals(bytes, in.readAllBytes());
		in.close();
		assertEquals(FileUploadResult.FileUploadStatusCode.UPLOAD_FAILED_FILED_DOES_NOT_EXIST,
				RestClient.uploadImage(new File(app.getCacheDir(), "none.jpg").getPath(), app).getStatusCode());
	}

	@Test
	public void aBatchSucceedsOnceAfterEveryAnswerAlsoOfARequestAddedFromACallback() throws Exception {
		final Batch batch = new Batch(screen);
		final Got<ProductBuildInfoResponse> buildInfo = new Got<ProductBuildInfoResponse>();
		RestRequests.loadProductVariants(43, batch, screen, new ApiCallback<ProductVariants>() {
			@Override
			public void onResult(ProductVariants result) {
				RestRequests.loadProductBuildInfo(result.getProductVariants().get(0).getSku(), batch, screen, buildInfo);
			}
		});
		batch.execute();
		waitUntil(() -> batch.successes > 0);
		assertEquals(1, buildInfo.results);
		settle();
		assertEquals(1, batch.successes);
		assertEquals(0, batch.failures);
		assertFalse(batch.isRunning());
	}

	@Test
	public void aBatchFailsOnceWhenOneRequestFailsAndACancelledOneDeliversNothing() throws Exception {
		Batch batch = new Batch(screen);
		Got<ProductVariants> unknown = new Got<ProductVariants>();
		RestRequests.loadProductVariants(99999, batch, screen, unknown);
		RestRequests.loadAllProducts(batch, screen, new Got<ArrayList<Product>>());
		batch.execute();
		waitUntil(() -> batch.failures > 0);
		settle();
		assertEquals(1, unknown.failures);
		assertEquals(1, batch.failures);
		assertEquals(0, batch.successes);

		Batch cancelled = new Batch(screen);
		Got<ProductVariants> variants = new Got<ProductVariants>();
		RestRequests.loadProductVariants(43, cancelled, screen, variants);
		cancelled.execute();
		cancelled.cancel();
		// its answer still fills the cache: wait for that with the server out of reach
		PIO.setApiUrl("http://127.0.0.1:9/api/");
		waitUntil(() -> {
			Got<ProductVariants> probe = new Got<ProductVariants>();
			RestRequests.loadProductVariants(43, screen, probe);
			return await(probe) != null;
		});
		assertEquals(0, variants.results + variants.failures + cancelled.successes + cancelled.failures);
	}

	@Test
	public void aCachedAnswerIsServedWithoutARequest() throws Exception {
		Got<ProductVariants> first = new Got<ProductVariants>();
		RestRequests.loadProductVariants(43, screen, first);
		await(first);
		// the server can't be reached now
		PIO.setApiUrl("http://127.0.0.1:9/api/");
		Batch batch = new Batch(screen);
		Got<ProductVariants> again = new Got<ProductVariants>();
		RestRequests.loadProductVariants(43, batch, screen, again);
		batch.execute();
		waitUntil(() -> batch.successes > 0);
		assertSame(first.result, again.result);

		RestRequests.clearCache();
		Got<ProductVariants> cleared = new Got<ProductVariants>();
		RestRequests.loadProductVariants(43, screen, cleared);
		assertNull(await(cleared));
		assertNotEquals(0, cleared.failures);
	}
}
