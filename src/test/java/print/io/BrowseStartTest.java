/*
 * Robolectric tests of a host starting the shop: the splash, the PIOActivity router that forwards
 * to the first screen, PIO.start's checks on its settings, and Parse set-up. Each test follows the
 * chain of started activities with the base class's openNext and nextStarted, so it passes only
 * when the screens start in the order it asserts.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.parse.ParseInstallation;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.Product;

/** A host app starting the shop: the splash, the router, and the host's own calls on PIO. */
public class BrowseStartTest extends BrowseTestCase {

	@Test
	public void splashOpensTheFeaturedProductsOfTheServer() throws Exception {
		Robolectric.buildActivity(ActivitySplash.class).setup();
		settle();
		openNext(PIOActivity.class);
		ActivityFeaturedProducts screen = openNext(ActivityFeaturedProducts.class);
		ListAdapter list = products(screen, R.id.listview_product);

		// every product of the catalogue that the SDK supports, featured ones first
		JSONArray catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shopserver/catalogue.json")),
				"UTF-8")).getJSONArray("Products");
		// The expected names are read straight from stubs/shopserver/catalogue.json, so they
		// follow any change to that file.
		Set<String> expected = new HashSet<String>();
		for (int i = 0; i < catalogue.length(); i++) {
			JSONObject p = catalogue.getJSONObject(i);
			// A product is expected in the list when the SDK supports its id or it is marked
			// ComingSoon.
			if (Constants.SUPPORTED_PRODUCTS.contains(p.getInt("Id")) || p.optBoolean("ComingSoon")) {
				expected.add(p.getString("Name"));
			}
		}
		Set<String> shown = new HashSet<String>();
		// featuredPart stays true through the leading featured rows; once a row that is not
		// featured has been seen, any later featured row fails the assertion.
		boolean featuredPart = true;
		for (int i = 0; i < list.getCount(); i++) {
			Product p = (Product) list.getItem(i);
			shown.add(p.getName());
			assertTrue("featured products come first", featuredPart || !p.isFeatured());
			featuredPart = p.isFeatured();
		}
		assertEquals(expected, shown);
		assertTrue(((Product) list.getItem(0)).isFeatured());
		TextView price = (TextView) list.getView(0, null, null).findViewById(R.id.textview_product_price);
		assertEquals(screen.getString(R.string.starting_at, ((Product) list.getItem(0)).getPriceInfo().getFormattedPrice()),
				price.getText().toString());
	}

	@Test
	public void startRefusesABadSetup() throws Exception {
		// Each bad setting is tried with the others valid, so each exception message can be tied
		// to its own check.
		PIO.setRecipeID("");
		try {
			PIO.start(hostActivity(), null);
			fail("started without a recipe id");
		} catch (PIOException e) {
			assertEquals("Application must set recipe id!", e.getMessage());
		}
		PIO.setRecipeID("test-recipe");
		PIO.setCountryCode("USA");
		try {
			PIO.start(hostActivity(), null);
			fail("started with a three-letter country");
		} catch (PIOException e) {
			assertEquals("Country code must be 2 letters!", e.getMessage());
		}
		PIO.setCountryCode("US");
		// With photo sources disabled and no images passed, start is expected to show a toast and
		// start no activity.
		PIO.setPhotosourcesDisabled(true);
		PIO.start(hostActivity(), null);
		assertEquals("Photosources are disabled and no images were passed to the SDK", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void hostsProductOpensItsDetails() throws Exception {
		// A product id chosen by the host, with a null SKU, sends the router straight to that
		// product's details.
		PIO.setIdAndSku(PublicConstants.ProductIds.CANVAS_WRAPS, null);
		PIO.start(hostActivity(), null);
		openNext(PIOActivity.class);
		final ActivityProductDetails details = openNext(ActivityProductDetails.class);
		waitUntil(() -> details.dataLoaded);
		assertEquals("Canvas Wraps", ((TextView) details.findViewById(R.id.textview_product_name)).getText().toString());
	}

	@Test
	public void jumpToScreenOpensTheCart() throws Exception {
		// Jumping to screen 1 is expected to open the cart and close the router.
		PIO.setJumpToScreen(1, 0);
		PIO.start(hostActivity(), null);
		PIOActivity router = openNext(PIOActivity.class);
		// on a first start no currency is known yet when the cart shows its total
		ActivityShoppingCart cart = openNext(ActivityShoppingCart.class);
		assertTrue(router.isFinishing());
		assertEquals("0.00", ((TextView) cart.findViewById(R.id.textview_price)).getText().toString());
	}

	@Test
	public void parseRecordsTheHostsVersion() throws Exception {
		PIO.setParseApplicationId("app-id");
		PIO.setParseClientKey("client-key");
		// initializeParse is expected to store the host app's versionCode on the current
		// installation under "version".
		PIO.initializeParse(app);
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
				ParseInstallation.getCurrentInstallation().getInt("version"));
	}
}
