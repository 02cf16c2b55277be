/*
 * Robolectric tests of a shopper tapping through the browsing screens, each starting from
 * openHome's fresh home screen with an empty cart. Taps go through performClick or tapRow. A
 * screen that a tap starts is checked either as the intent from nextStarted or by opening it with
 * openNext. A choice made on another screen is brought back through relisted, which pauses home,
 * delivers the result and resumes it. Lists fill asynchronously, so each check first waits on the
 * adapter's presence or count.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** A shopper browsing: featured and all products, categories, search, product details, country and currency, side menu. */
public class BrowseTest extends BrowseTestCase {

	@Test
	public void allProductsAndACategory() throws Exception {
		ActivityFeaturedProducts screen = openHome();
		// The fetched list holds every product, so the all-products grid must show that many rows.
		int all = ActivitySideMenu.fetchedProducts.size();
		// The toggle swaps the featured list for the grid; the test asserts that only one of them
		// is shown.
		screen.findViewById(R.id.imageview_toggle_featured_all_products).performClick();
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gridview_product);
		assertTrue(grid.isShown());
		assertFalse(screen.findViewById(R.id.listview_product).isShown());
		assertEquals(all, grid.getAdapter().getCount());

		screen.findViewById(R.id.relativelayout_product_categories_filter).performClick();
		View menu = screen.findViewById(R.id.drop_down_menu);
		// Category names appear in the drop-down in this order, with All last.
		assertEquals(Arrays.asList("Prints", "Wall Decor", "Cases", "Home", "Books", "All"), texts((ViewGroup) menu));
		click(menu, "Cases");
		assertEquals(Arrays.asList("Phone Cases", "Tablet Cases"), names((ListAdapter) grid.getAdapter()));
		// a search opened and closed keeps the category
		screen.findViewById(R.id.imageview_search).performClick();
		screen.findViewById(R.id.imageview_close).performClick();
		assertEquals(Arrays.asList("Phone Cases", "Tablet Cases"), names((ListAdapter) grid.getAdapter()));

		// A row tap starts the details screen with the product's id in PRODUCT_ID.
		tapRow(grid, "Tablet Cases");
		Intent details = nextStarted();
		assertEquals(ActivityProductDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(PublicConstants.ProductIds.TABLET_CASES, details.getIntExtra("PRODUCT_ID", -1));
	}

	@Test
	public void searchFindsProductsByName() throws Exception {
		ActivityFeaturedProducts screen = openHome();
		screen.findViewById(R.id.imageview_search).performClick();
		((EditText) screen.findViewById(R.id.edittext_search)).setText("BLANK");
		final AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.listview_product);
		// The upper-case input still finds both blankets, so the search is expected to ignore
		// case; results arrive later, hence the wait on the count.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(new HashSet<String>(Arrays.asList("Fleece Blankets", "Woven Blankets")),
				new HashSet<String>(names((ListAdapter) list.getAdapter())));
		tapRow(list, "Woven Blankets");
		assertEquals(PublicConstants.ProductIds.WOVEN_BLANKETS, nextStarted().getIntExtra("PRODUCT_ID", -1));

		screen.findViewById(R.id.imageview_close).performClick();
		assertFalse(screen.findViewById(R.id.edittext_search).isShown());
		// Closing the search hides the field and brings back the whole cached list.
		assertEquals(ActivitySideMenu.cachedProducts.size(), list.getAdapter().getCount());
	}

	@Test
	public void optionFirstProductLeadsToItsOptionScreen() throws Exception {
		ActivityFeaturedProducts screen = openHome();
		tapRow((AdapterView<?>) screen.findViewById(R.id.listview_product), "Phone Cases");
		final ActivityProductDetails details = openNext(ActivityProductDetails.class);
		waitUntil(() -> details.dataLoaded);
		assertEquals("Phone Cases", ((TextView) details.findViewById(R.id.textview_product_name)).getText().toString());
		// Both prices are shown with the dollar sign of the starting currency.
		assertEquals("Starting at $34.99", ((TextView) details.findViewById(R.id.textview_price_starting_at)).getText().toString());
		assertEquals("Est. shipping cost $4.99", ((TextView) details.findViewById(R.id.textview_ship_cost)).getText().toString());

		details.findViewById(R.id.button_create_it).performClick();
		Intent options = nextStarted();
		// Phone cases choose their option first, so Create It starts the option grid rather than
		// the photo choice.
		assertEquals(ActivityPhoneCaseGrid.class.getName(), options.getComponent().getClassName());
		assertEquals(PublicConstants.ProductIds.PHONE_CASES, options.getIntExtra("PRODUCT_ID", -1));

		// the flow finished: details hands OK back to its caller and opens the cart
		shadowOf(details).receiveResult(options, Activity.RESULT_OK, null);
		assertEquals(ActivityShoppingCart.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(details.isFinishing());
	}

	@Test
	public void photoFirstProductTellsItsPhotoCountThenPicksPhotos() throws Exception {
		ActivityFeaturedProducts screen = openHome();
		tapRow((AdapterView<?>) screen.findViewById(R.id.listview_product), "Mini Books");
		final ActivityProductDetails details = openNext(ActivityProductDetails.class);
		waitUntil(() -> details.dataLoaded);
		details.findViewById(R.id.button_create_it).performClick();

		// Mini books first show how many photos they need; the dialog is found by
		// InformationDialog's class name used as fragment tag.
		DialogFragment info = dialog(details, unnamed.InformationDialog.class.getName());
		assertNotNull(find(info.getView(), details.getString(R.string.number_photo_info, "Minibooks", "100")));
		// Only after OK does the photo upload screen start, carrying the product id and the first
		// variant's SKU.
		click(info.getView(), details.getString(R.string.ok));
		Intent photos = nextStarted();
		assertEquals(ActivityImageUpload.class.getName(), photos.getComponent().getClassName());
		assertEquals(PublicConstants.ProductIds.MINIBOOKS, photos.getIntExtra("PRODUCT_ID", -1));
		assertEquals(details.productVariants.getProductVariants().get(0).getSku(), photos.getStringExtra("PRODUCT_VARIANT_SKU"));
	}

	@Test
	public void countryChangeMovesPricesAndShipping() throws Exception {
		ActivityFeaturedProducts screen = openHome();
		screen.findViewById(R.id.imageview_menu).performClick();
		assertTrue(screen.getSlidingMenu().isMenuShowing());
		screen.findViewById(R.id.layout_change_country).performClick();
		Intent pick = nextStarted();
		// The country list is opened from the intent the menu started, so its result can later be
		// handed back to home.
		ActivityCountry countries = open(ActivityCountry.class, pick);
		final AdapterView<?> list = (AdapterView<?>) countries.findViewById(R.id.listview_choose_country);
		waitUntil(() -> list.getAdapter() != null);
		// asked first whether to keep shipping to the United States: the shopper chooses another
		DialogFragment keep = dialog(countries, ActivityCountry.class.getName());
		// The question dialog is found under ActivityCountry's own class name as fragment tag.
		assertNotNull(find(keep.getView(), countries.getString(R.string.shipping_to, "United States")));
		// No declines keeping the current country, so the list stays open for another choice.
		keep.getView().findViewById(R.id.button_no).performClick();
		tapRow(list, "Canada");
		assertTrue(countries.isFinishing());

		// relisted waits until home's list has a new adapter, which means the prices were loaded
		// again.
		ListAdapter products = relisted(pick, countries);
		assertFalse(screen.getSlidingMenu().isMenuShowing());
		// A country change also moves the currency: Canada brings CAD, the C$ sign on the menu
		// button, and prices in C$.
		assertEquals("Starting at C$0.36", priceShown(products, 0));
		assertEquals("SHIPPING TO CANADA", ((TextView) screen.findViewById(R.id.textview_country_drop_down)).getText().toString());
		assertEquals("CAD", PIO.getCurrencyCode());
		assertEquals("C$", ((TextView) screen.findViewById(R.id.text_view_change_currency)).getText().toString());
	}

	@Test
	public void currencyChangeRepricesTheList() throws Exception {
		ActivityFeaturedProducts screen = openHome();
		screen.findViewById(R.id.imageview_menu).performClick();
		screen.findViewById(R.id.layout_change_currency).performClick();
		Intent pick = nextStarted();
		ActivityCurrency currencies = open(ActivityCurrency.class, pick);
		final AdapterView<?> list = (AdapterView<?>) currencies.findViewById(R.id.listview_choose_currency);
		waitUntil(() -> list.getAdapter() != null);
		tapRow(list, "Euro");
		assertTrue(currencies.isFinishing());

		ListAdapter products = relisted(pick, currencies);
		assertFalse(screen.getSlidingMenu().isMenuShowing());
		assertEquals("Starting at €0.27", priceShown(products, 0));
		// Choosing a currency leaves the country at US.
		assertEquals("US", PIO.getCountryCode());
	}

	@Test
	public void sideMenuEntryStartsItsScreen() throws Exception {
		ActivityFeaturedProducts screen = openHome();
		screen.findViewById(R.id.imageview_menu).performClick();
		assertTrue(screen.getSlidingMenu().isMenuShowing());
		click(screen.getSlidingMenu(), screen.getString(R.string.help));
		// Help closes the menu as it starts its screen.
		assertFalse(screen.getSlidingMenu().isMenuShowing());
		assertEquals(ActivityHelp.class.getName(), nextStarted().getComponent().getClassName());

		screen.findViewById(R.id.imageview_menu).performClick();
		click(screen.getSlidingMenu(), screen.getString(R.string.about));
		ActivityAbout about = openNext(ActivityAbout.class);
		assertNotNull(find(about.getWindow().getDecorView(), about.getString(R.string.about_text)));

		// the menu stays open behind the info screens
		click(screen.getSlidingMenu(), screen.getString(R.string.how_it_works));
		ActivityHowItWorks howItWorks = openNext(ActivityHowItWorks.class);
		assertNotNull(find(howItWorks.getWindow().getDecorView(), howItWorks.getString(R.string.how_it_works_text)));
	}

	@Test
	public void sideMenuSearchOpensAProduct() throws Exception {
		ActivityFeaturedProducts screen = openHome();
		screen.findViewById(R.id.imageview_menu).performClick();
		((EditText) screen.findViewById(R.id.edittext_search_side_menu_button)).setText("m");
		// Typing in the menu's search field swaps the menu entries for the search view, and the
		// text then goes on in edittext_search1.
		assertFalse(screen.findViewById(R.id.scroll_view_side_menu).isShown());
		EditText input = (EditText) screen.findViewById(R.id.edittext_search1);
		input.append("ug");
		final AdapterView<?> results = (AdapterView<?>) screen.findViewById(R.id.list_view_side_menu);
		// "m" followed by "ug" gives "mug", which is expected to match exactly one product.
		waitUntil(() -> results.getAdapter().getCount() == 1);
		tapRow(results, "Mugs");
		Intent details = nextStarted();
		assertEquals(ActivityProductDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(61, details.getIntExtra("PRODUCT_ID", -1));

		// Clearing the search brings the menu entries back.
		input.setText("");
		assertTrue(screen.findViewById(R.id.scroll_view_side_menu).isShown());
	}
}
