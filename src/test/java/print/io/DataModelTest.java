/*
 * Builds a canvas cart item by hand and checks three things about shared PIO state. First,
 * restorePIOSetup brings back the host's settings after every static is wiped. Second, the cart
 * survives a round trip through saveShoppingCart and loadShoppingCart, and the older preferences
 * string is read only when no cart file exists. Third, an edited clone leaves its source
 * untouched. canvasItem is called again inside assertions to get a fresh reference matrix, so it
 * must stay deterministic. The setup test changes global settings, so its finally block puts back
 * the analytics id and the balloon time.
 */
package print.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductVariant;
import unnamed.AppUtils;

/** The host's setup and the cart kept across process death, and cart items edited as copies. */
public class DataModelTest extends ShopTestCase {

	/** A canvas in the cart with one designed page whose slot holds a placed photo. */
	static CartItem canvasItem() throws Exception {
		// The sku, the Square option and the price set here are read back after the cart is
		// reloaded from its file.
		ProductVariant variant = new ProductVariant(new JSONObject("{\"Sku\":\"SKU-43-0-0-0\",\"Options\":[{\"Name\":\"Shape\",\"Value\":\"Square\"}],"
				+ "\"PriceInfo\":{\"Price\":49.99,\"FormattedPrice\":\"$49.99\"},\"MaxImages\":1}"));
		// The slot is a 600x600 frame at the origin, holding an 800x600 photo.
		CustomizeProductSubimage slot = new CustomizeProductSubimage(0, 0, 600, 600);
		slot.photoData = new GenericPhoto("content://photos/1", "content://thumbs/1", 800, 600, 0, 0);
		// A 0.75 scale, flagged as initialized, gives a non-identity matrix. The round-trip and
		// clone checks therefore compare real values rather than a default identity.
		slot.matrix.setScale(0.75f, 0.75f);
		slot.isMatrixInitialized = true;
		CustomizeProduct page = new CustomizeProduct("1", 600, 600, "bg.png", null,
				new ProductBuildInfo(new JSONObject("{\"Type\":\"Design\",\"Width\":600,\"Height\":600,\"OverlayImageUrl\":\"frame.png\"}")));
		page.getSubimages().add(slot);
		page.getOverlays().add(new CustomizeProductOverlay("frame.png"));
		Product product = new Product(new JSONObject("{\"Id\":43,\"Name\":\"Canvas Wraps\",\"Info\":[{\"ContentType\":\"Text\",\"Content\":[\"Canvas\"]}],"
				+ "\"Images\":[{\"Url\":\"grid.png\",\"Types\":[\"Grid\"]}],\"Categories\":[{\"Id\":2,\"Name\":\"Wall Decor\"}],\"PriceInfo\":{\"Price\":49.99},\"MaxPhotos\":1}"));
		// The item has quantity 2 at 49.99, which the legacy JSON repeats. The legacy total is
		// then 2 × 49.99 = 99.98, less its 5.0 discount, giving 94.98. The trailing -2, -1, 1
		// carry the same values as the legacy selectedColor, selectedMaterialType and productType.
		CartItem item = new CartItem(43, "Canvas Wraps", "/preview.png", 2, 49.99,
				new ArrayList<CustomizeProduct>(Arrays.asList(page)), product, variant, -2, -1, 1);
		// Names and photo JSON are added in step. The load test reads the names back, and the
		// clone test checks that the name list is not shared.
		item.getSelectedPhotosNames().add("photo1");
		item.getSelectedPhotosJson().add(slot.photoData.toJson().toString());
		return item;
	}

	/**
	 * Copies the 3x3 matrix into nine floats so that assertArrayEquals can compare two matrices
	 * element by element.
	 */
	static float[] values(CustomizeProductSubimage slot) {
		float[] v = new float[9];
		slot.matrix.getValues(v);
		return v;
	}

	@Test
	public void theHostsSetupWithImagesIsRestoredAsStarted() throws Exception {
		// These are kept so that finally can restore them. The getter gives milliseconds while the
		// setter takes seconds, so 12 set below reads back as 12000.
		String analyticsId = PIO.getGoogleAnalyticsTrackId();
		int balloonSeconds = PIO.getDoubleTapBalloonVisibilityTime() / 1000;
		try {
			PIO.setPhotosourcesDisabled(true);
			PIO.setImageUris(new ArrayList<String>(Arrays.asList("file:///a.jpg", "file:///b.jpg")));
			PIO.setGoogleAnalyticsTrackId("UA-42");
			PIO.setDoubleTapBalloonVisibilityTime(12);
			// Everything set above must be in place before start, since the restore later is
			// expected to return exactly these values.
			PIO.start(hostActivity(), null);
			// The list is copied before the wipe below replaces it, so the restored list can be
			// compared with it.
			ArrayList<Integer> supported = new ArrayList<Integer>(Constants.SUPPORTED_PRODUCTS);
			assertFalse(supported.isEmpty());

			// a new process knows nothing of it
			PIO.setImageUris(null);
			PIO.setPhotosourcesDisabled(false);
			PIO.setRecipeID("");
			PIO.setGoogleAnalyticsTrackId(null);
			PIO.setDoubleTapBalloonVisibilityTime(0);
			// With every static cleared, the assertions below can only pass through what
			// restorePIOSetup reads back.
			Constants.SUPPORTED_PRODUCTS = new ArrayList<Integer>();

			PIO.restorePIOSetup(app);
			assertTrue(PIO.isDataValid());
			assertEquals(Arrays.asList("file:///a.jpg", "file:///b.jpg"), PIO.getImageUris());
			assertTrue(PIO.isPhotosourcesDisabled());
			// No recipe id is set in this test, and the empty one set above must be replaced by
			// the restore.
			assertEquals("test-recipe", PIO.getRecipeID());
			// fields after the images come back too
			assertEquals("UA-42", PIO.getGoogleAnalyticsTrackId());
			assertEquals(12000, PIO.getDoubleTapBalloonVisibilityTime());
			assertEquals(supported, Constants.SUPPORTED_PRODUCTS);
			// With photo sources disabled and image URIs handed over, the restored sources are
			// expected to be the phone and the preselected photos.
			assertEquals(Arrays.asList(PIO.PhotoSource.PHONE, PIO.PhotoSource.PRESELECTED), PIO.getPhotoSources());
		} finally {
			PIO.setGoogleAnalyticsTrackId(analyticsId);
			PIO.setDoubleTapBalloonVisibilityTime(balloonSeconds);
		}
	}

	@Test
	public void theCartIsLoadedFromItsFileElseFromTheOlderPreferencesJson() throws Exception {
		// Lower-case keys, in the older preferences layout. The string holds no design pages, so
		// only the sku and the discounted total are checked from it.
		String legacy = "{\"items\":[{\"productId\":43,\"productName\":\"Canvas Wraps\",\"quantity\":2,\"price\":49.99,"
				+ "\"productVariant\":{\"sku\":\"SKU-43-0-0-0\",\"priceInfo\":{\"price\":49.99,\"formattedPrice\":\"$49.99\"}},"
				+ "\"selectedColor\":-2,\"selectedMaterialType\":-1,\"productType\":1}],\"discountAmount\":5.0}";
		SharedPreferences prefs = AppUtils.getPrefs(app);
		// Deleting the cart file first makes loadShoppingCart fall back to the preferences string.
		app.deleteFile("PIOCart.bin");
		prefs.edit().putString("shopping_cart", legacy).commit();
		ShoppingCart old = PIO.loadShoppingCart(app);
		assertEquals("SKU-43-0-0-0", old.getItems().get(0).getProductVariant().getSku());
		assertEquals(94.98, old.getTotalWithDiscount(), 0.001);

		// getShoppingCart returns the live cart that saveShoppingCart writes. It is emptied and
		// undiscounted so that only the canvas item is saved.
		ShoppingCart cart = PIO.getShoppingCart(app);
		cart.removeAllItems();
		cart.setDiscountAmount(0);
		cart.addItem(canvasItem());
		PIO.saveShoppingCart(app);
		// Saving to the file removes the legacy preference and records a change date.
		assertFalse(prefs.contains("shopping_cart"));
		assertTrue(prefs.contains("cart_change_date"));

		// Putting the legacy string back shows that the file now wins. The item read below carries
		// pages, overlays and categories that the legacy JSON does not have.
		prefs.edit().putString("shopping_cart", legacy).commit();
		CartItem loaded = PIO.loadShoppingCart(app).getItems().get(0);
		assertEquals(2, loaded.getQuantity());
		assertEquals("Square", loaded.getProductVariant().getOptions().get(0).getValue());
		assertEquals("Wall Decor", loaded.getProduct().getCategoryArray().get(0).getName());
		assertEquals("grid.png", loaded.getProduct().getGridImage());
		assertEquals(1, loaded.getProduct().getMaxPhotos());
		CustomizeProduct page = loaded.getCustomizeProducts().get(0);
		assertEquals("frame.png", page.getProductInfoDesign().getOverlayImageUrl());
		assertEquals("frame.png", page.getOverlays().get(0).overlayUrl);
		CustomizeProductSubimage slot = page.getSubimages().get(0);
		assertEquals("content://photos/1", slot.photoData.getImageUrl());
		// The matrix is compared with a fresh canvasItem, and a tolerance of 0 means the 0.75
		// scale must come back exactly.
		assertArrayEquals(values(canvasItem().getCustomizeProducts().get(0).getSubimages().get(0)), values(slot), 0);
		assertEquals(Arrays.asList("photo1"), loaded.getSelectedPhotosNames());

		// Once the last item is gone, saving is expected to leave an empty cart and to drop the
		// change date.
		cart.removeAllItems();
		PIO.saveShoppingCart(app);
		assertTrue(PIO.loadShoppingCart(app).getItems().isEmpty());
		assertFalse(prefs.contains("cart_change_date"));
	}

	@Test
	public void anEditedCloneOfACartItemLeavesTheOriginalAlone() throws Exception {
		CartItem original = canvasItem();
		CartItem copy = original.clone();
		CustomizeProductSubimage slot = copy.getCustomizeProducts().get(0).getSubimages().get(0);
		// Before any edit, the copy shows the original's photo URL, so the clone carries the photo
		// data across.
		assertEquals(original.getCustomizeProducts().get(0).getSubimages().get(0).photoData.getImageUrl(), slot.photoData.getImageUrl());

		// Each edit reaches a different depth: the item, the photo, the matrix, a slot field, the
		// slot list and the name list. Each assertion below checks one of them on the original.
		copy.setQuantity(5);
		slot.photoData.setUploadedImageUrl("http://shop/images/1.jpg");
		slot.matrix.postTranslate(10, 20);
		slot.left = 50;
		copy.getCustomizeProducts().get(0).getSubimages().add(new CustomizeProductSubimage(0, 0, 1, 1));
		copy.getSelectedPhotosNames().add("photo2");

		CustomizeProductSubimage kept = original.getCustomizeProducts().get(0).getSubimages().get(0);
		assertEquals(2, original.getQuantity());
		assertNull(kept.photoData.getUploadedImageUrl());
		assertArrayEquals(values(canvasItem().getCustomizeProducts().get(0).getSubimages().get(0)), values(kept), 0);
		assertEquals(0, kept.left);
		assertEquals(1, original.getCustomizeProducts().get(0).getSubimages().size());
		assertEquals(1, original.getSelectedPhotosNames().size());
		// The copy's variant must not equal the original's.
		assertNotEquals(original.getProductVariant(), copy.getProductVariant());
	}
}
