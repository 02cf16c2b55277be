/*
 * Drives each product's option screen from a host start with product details skipped. The test
 * reads the sizes, names and prices the screen shows, taps a choice and checks the intent that
 * opens the next screen, usually photo picking. Texts are gathered by recursive walks over view
 * ids, so assertions follow layout order. Taps climb to the nearest clickable parent, because the
 * texts sit inside clickable tiles. Data arrives asynchronously, so each check first waits for the
 * expected count or for a fresh adapter. Currency and step-by-step are global PIO settings that
 * tests set for themselves.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;
import unnamed.AppUtils;
import unnamed.HelpDialog;
import unnamed.InformationDialog;

/**
 * The option screens run against the replacement server: each shows the server's choices with
 * their prices and hands the chosen variant on, down to photo picking.
 */
public class OptionScreensTest extends ShopTestCase {

	/** A host's start with product details skipped, down to the product's option screen. */
	private <T extends Activity> T startWith(int productId, Class<T> screen) throws Exception {
		// Skipping details sends the router straight to the product's option screen, which the
		// caller names.
		PIO.setSkipProductDetails(true);
		PIO.setProductIdFromApp(productId);
		PIO.start(hostActivity(), null);
		openNext(PIOActivity.class);
		return openNext(screen);
	}

	/**
	 * With Canada set, the tests below expect C$ prices and centimetre sizes.
	 */
	private void useCanada() {
		PIO.setCountryCode("CA");
		PIO.setCurrencyCode("CAD");
	}

	/** Texts of the views with this id under root, in layout order. */
	private static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<String>();
		// A match is added before its children are walked, giving depth-first order. Views with
		// the id that are not TextViews are ignored.
		if (root.getId() == id && root instanceof TextView) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	private static List<String> texts(Activity a, int container, int id) {
		return texts(a.findViewById(container), id);
	}

	/** Texts of the adapter's cells, as the list or grid shows them. */
	private static List<String> cells(AdapterView<?> view, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each cell is built fresh from the adapter with no convert view, so every cell is
			// read, not only those on screen.
			out.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Taps the tile that shows text in a view with this id. */
	private static void tap(View root, int id, String text) throws Exception {
		View v = find(root, id, text);
		assertNotNull("no tile " + text, v);
		// The text view itself usually has no listener, so the walk climbs until it reaches the
		// tile that holds one.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// settle lets the click's effects, such as a started screen or a dialog, take place before
		// the caller checks them.
		settle();
	}

	private static View find(View root, int id, String text) {
		// Needs an exact text match. The first hit in depth-first order wins, so a repeated text
		// resolves to its earliest tile.
		if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), id, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String title(Activity a) {
		// These screens show the chosen variant's price in this view.
		return ((TextView) a.findViewById(R.id.textview_price)).getText().toString();
	}

	/** The layouts grid once the build info of the chosen variant has arrived (a new one after old). */
	private static GridView layouts(Activity a, final Adapter old) throws Exception {
		// Passing the previous adapter makes the wait last until the build info of the new choice
		// has replaced it. Passing null waits for the first adapter.
		final GridView grid = (GridView) a.findViewById(R.id.gridview_phone_case);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter() != old);
		return grid;
	}

	private Intent picked() {
		Intent intent = nextStarted();
		assertNotNull("photo picking was not started", intent);
		assertEquals(ActivityImageUpload.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static DialogFragment dialog(FragmentActivity a, Class<?> type) {
		// Dialog fragments are found by their class name as the tag.
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(type.getName());
	}

	private static String dialogText(DialogFragment d, int id) {
		return ((TextView) d.getDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void phoneCaseGridOffersEachModelOnceSortedThenTheLayoutsOfTheChosenOne() throws Exception {
		ActivityPhoneCaseGrid screen = startWith(PublicConstants.ProductIds.PHONE_CASES, ActivityPhoneCaseGrid.class);
		// the first model is picked by default, so its layouts come without a tap
		GridView grid = layouts(screen, null);
		// Each model appears once, in sorted order, though the server may list several variants
		// per model.
		assertEquals(Arrays.asList("Galaxy S5", "iPhone 5/5s", "iPhone 6"), texts(screen, R.id.linearlayout_photos, R.id.textview_phone_type));
		assertEquals("$34.99", title(screen));
		assertEquals(Arrays.asList("1 photo", "2 photos", "3 photos", "4 photos"), cells(grid, R.id.textview_phone_photos_count));

		Adapter old = grid.getAdapter();
		tap(screen.findViewById(R.id.linearlayout_photos), R.id.textview_phone_type, "iPhone 6");
		// Position 2 is the third layout, the 3-photo one, which is why its build option name is 3
		// Photos.
		layouts(screen, old).performItemClick(null, 2, 2);
		Intent next = picked();
		assertEquals(PublicConstants.ProductIds.PHONE_CASES, next.getIntExtra("PRODUCT_ID", 0));
		assertEquals("SKU-57-0-0", next.getStringExtra("PRODUCT_VARIANT_SKU"));
		assertEquals(Arrays.asList("3 Photos"), next.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"));
		// -1 rather than getIntExtra's default of 0 shows the extra was actually set.
		assertEquals(-1, next.getIntExtra("selected_color", 0));
	}

	@Test
	public void blanketSizesShowMetricLabelsAndPricesInTheChosenCurrency() throws Exception {
		useCanada();
		ActivityPhoneCaseGrid screen = startWith(PublicConstants.ProductIds.FLEECE_BLANKETS, ActivityPhoneCaseGrid.class);
		GridView grid = layouts(screen, null);
		// Sizes show in cm for Canada. Each tile carries its own price, so the title price is
		// hidden.
		assertEquals(Arrays.asList("76x102 cm", "127x152 cm", "152x203 cm"), texts(screen, R.id.linearlayout_photos, R.id.textview_phone_type));
		assertEquals(Arrays.asList("C$62.49", "C$87.49", "C$112.49"), texts(screen, R.id.linearlayout_photos, R.id.textview_canvas_wrap_price));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.textview_price).getVisibility());

		Adapter old = grid.getAdapter();
		tap(screen.findViewById(R.id.linearlayout_photos), R.id.textview_phone_type, "127x152 cm");
		// Picks the first layout of the second size.
		layouts(screen, old).performItemClick(null, 0, 0);
		Intent next = picked();
		assertEquals("SKU-118-1", next.getStringExtra("PRODUCT_VARIANT_SKU"));
		// The price and its currency code travel with the intent as separate extras.
		assertEquals(87.49, next.getDoubleExtra("selected_canvas_price", 0), 0.001);
		assertEquals("CAD", next.getStringExtra("selected_canvas_price_currency_code"));
	}

	@Test
	public void thickPrintGridSplitsSquaresFromRectanglesAndTellsTheSetSizeBeforePicking() throws Exception {
		final ActivityThickPrintGrid screen = startWith(PublicConstants.ProductIds.THICK_PRINTS, ActivityThickPrintGrid.class);
		// The wait is on the rectangles section, and the squares are then read as they stand.
		waitUntil(() -> texts(screen, R.id.linearlayout_choose_size_set_rectangles, R.id.textview_size_inch).size() == 2);
		assertEquals(Arrays.asList("2x2 inch", "3x3 inch"), texts(screen, R.id.linearlayout_choose_size_set_squares, R.id.textview_size_inch));
		assertEquals(Arrays.asList("Set of 9", "Set of 6"), texts(screen, R.id.linearlayout_choose_size_set_squares, R.id.textview_set));
		assertEquals(Arrays.asList("2x3 inch", "4x6 inch"), texts(screen, R.id.linearlayout_choose_size_set_rectangles, R.id.textview_size_inch));
		assertEquals("$14.99", title(screen));

		tap(screen.findViewById(R.id.linearlayout_section_2), R.id.textview_size_inch, "4x6 inch");
		// A rectangle tap first shows a dialog telling the set size. Nothing starts until OK is
		// pressed.
		assertNull(nextStarted());
		DialogFragment info = dialog(screen, InformationDialog.class);
		assertEquals("Set of 4 prints", dialogText(info, R.id.textview_title));
		info.getDialog().findViewById(R.id.button_ok).performClick();
		settle();
		Intent next = picked();
		assertEquals("SKU-96-3-2", next.getStringExtra("PRODUCT_VARIANT_SKU"));
		assertEquals(PublicConstants.ProductIds.THICK_PRINTS, next.getIntExtra("PRODUCT_ID", 0));
	}

	@Test
	public void magnetgramSquaresGoStraightToPhotoPicking() throws Exception {
		final ActivityThickPrintGrid screen = startWith(PublicConstants.ProductIds.MAGNETGRAM, ActivityThickPrintGrid.class);
		waitUntil(() -> texts(screen, R.id.linearlayout_choose_size_set_rectangles, R.id.textview_size_inch).size() == 1);
		assertEquals(Arrays.asList("2 inch Square", "3 inch Square"), texts(screen, R.id.linearlayout_choose_size_set_squares, R.id.textview_size_inch));

		tap(screen.findViewById(R.id.linearlayout_section_1), R.id.textview_size_inch, "3 inch Square");
		// For magnetgram squares, photo picking starts straight from the tap, with no dialog.
		assertEquals("SKU-104-1-1", picked().getStringExtra("PRODUCT_VARIANT_SKU"));
	}

	@Test
	public void canvasWrapsGridOffersTheSizesOfTheChosenShapeWithTheirPrices() throws Exception {
		final ActivityCanvasWrapsGrid screen = startWith(PublicConstants.ProductIds.CANVAS_WRAPS, ActivityCanvasWrapsGrid.class);
		// without step-by-step the second shape is picked for the user
		waitUntil(() -> texts(screen, R.id.linearlayout_choose_size, R.id.textview_canvas_wrap_size).equals(Arrays.asList("12x16 in", "16x20 in")));
		assertEquals(Arrays.asList("Square", "Rectangle"), texts(screen, R.id.linearlayout_choose_shape, R.id.textview_shape));
		assertEquals(Arrays.asList("$59.99", "$74.99"), texts(screen, R.id.linearlayout_choose_size, R.id.textview_canvas_wrap_price));

		// Choosing Square swaps both the sizes and the prices, so the test waits for the new
		// prices before tapping a size.
		tap(screen.findViewById(R.id.linearlayout_choose_shape), R.id.textview_shape, "Square");
		waitUntil(() -> texts(screen, R.id.linearlayout_choose_size, R.id.textview_canvas_wrap_price).equals(Arrays.asList("$49.99", "$79.99")));
		tap(screen.findViewById(R.id.linearlayout_choose_size), R.id.textview_canvas_wrap_size, "20x20 in");
		// Unlike the other screens, a canvas wrap size leads to the wraps screen, with shape and
		// size passed as Option parcelables.
		Intent next = nextStarted();
		assertEquals(ActivityCanvasWrapsNext.class.getName(), next.getComponent().getClassName());
		assertEquals(79.99, next.getDoubleExtra("selected_canvas_price", 0), 0.001);
		assertEquals("USD", next.getStringExtra("selected_canvas_price_currency_code"));
		assertEquals("Square", ((Option) next.getParcelableExtra("option_canvas_shape_parcelable")).getValue());
		assertEquals("20x20 in", ((Option) next.getParcelableExtra("option_canvas_size_parcelable")).getValue());
	}

	@Test
	public void aPrintSizeOnTheCanvasScreenLeadsToLayoutsWithItsVariant() throws Exception {
		// Acrylic prints use the canvas screen. A size opens the layouts screen with that size's
		// variant sku.
		final ActivityCanvasWrapsGrid screen = startWith(PublicConstants.ProductIds.ACRYLIC_PRINTS, ActivityCanvasWrapsGrid.class);
		waitUntil(() -> texts(screen, R.id.linearlayout_choose_size, R.id.textview_canvas_wrap_price).equals(Arrays.asList("$44.99", "$64.99")));
		tap(screen.findViewById(R.id.linearlayout_choose_size), R.id.textview_canvas_wrap_size, "11x14 in");
		ActivityChooseGridLayout layouts = openNext(ActivityChooseGridLayout.class);
		assertEquals("SKU-107-1-3", layouts.getIntent().getStringExtra("PRODUCT_VARIANT_SKU"));
		// Position 1 is the 2-photo layout.
		layouts(layouts, null).performItemClick(null, 1, 1);
		Intent next = picked();
		assertEquals("SKU-107-1-3", next.getStringExtra("PRODUCT_VARIANT_SKU"));
		assertEquals(Color.WHITE, next.getIntExtra("selected_color", 0));
		assertEquals(Arrays.asList("2 Photos"), next.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"));
	}

	@Test
	public void canvasWrapsNextOffersTheWrapsOfTheChosenSizeThenItsLayouts() throws Exception {
		final ActivityCanvasWrapsGrid sizes = startWith(PublicConstants.ProductIds.CANVAS_WRAPS, ActivityCanvasWrapsGrid.class);
		waitUntil(() -> texts(sizes, R.id.linearlayout_choose_size, R.id.textview_canvas_wrap_size).contains("16x20 in"));
		// Choosing the 16x20 size opens the wraps screen for it, with the 74.99 price shown in its
		// title.
		tap(sizes.findViewById(R.id.linearlayout_choose_size), R.id.textview_canvas_wrap_size, "16x20 in");
		ActivityCanvasWrapsNext screen = openNext(ActivityCanvasWrapsNext.class);
		// the first wrap is picked by default
		GridView grid = layouts(screen, null);
		assertEquals(Arrays.asList("Black Wrap", "White Wrap", "Image Wrap"), texts(screen, R.id.linearlayout_photos, R.id.textview_phone_type));
		assertEquals("$74.99", title(screen));
		assertEquals(Arrays.asList("1 photo", "2 photos", "4 photos"), cells(grid, R.id.textview_phone_photos_count));

		Adapter old = grid.getAdapter();
		tap(screen.findViewById(R.id.linearlayout_photos), R.id.textview_phone_type, "White Wrap");
		// White Wrap with the second layout gives the 2-photo build option and sku SKU-43-1-3-1.
		layouts(screen, old).performItemClick(null, 1, 1);
		Intent next = picked();
		assertEquals("SKU-43-1-3-1", next.getStringExtra("PRODUCT_VARIANT_SKU"));
		assertEquals(Color.WHITE, next.getIntExtra("selected_color", 0));
		// Material type comes through as -1, not getIntExtra's default of 0.
		assertEquals(-1, next.getIntExtra("selected_material_type", 0));
		assertEquals(Arrays.asList("2 Photos"), next.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"));
	}

	@Test
	public void chooseGridLayoutWithDetailsSkippedShowsTheFirstVariantAndItsPrice() throws Exception {
		ActivityChooseGridLayout screen = startWith(PublicConstants.ProductIds.SHOWER_CURTAINS, ActivityChooseGridLayout.class);
		GridView grid = layouts(screen, null);
		assertEquals("$59.99", title(screen));
		assertEquals(Arrays.asList("1 photo", "2 photos", "4 photos"), cells(grid, R.id.textview_phone_photos_count));
		// Shower curtain layouts show in three columns.
		assertEquals(3, grid.getNumColumns());

		// Position 2 is the 4-photo layout.
		grid.performItemClick(null, 2, 2);
		Intent next = picked();
		assertEquals("SKU-90-0", next.getStringExtra("PRODUCT_VARIANT_SKU"));
		assertEquals(Arrays.asList("4 Photos"), next.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"));
		assertEquals(59.99, next.getDoubleExtra("selected_canvas_price", 0), 0.001);
	}

	@Test
	public void throwPillowGridGroupsSizesByPillowTypeWithTheirPrices() throws Exception {
		final ActivityThrowPillowGrid screen = startWith(PublicConstants.ProductIds.THROW_PILLOWS, ActivityThrowPillowGrid.class);
		// Six prices, in two groups of three sizes each.
		waitUntil(() -> texts(screen, R.id.linearLayoutMainScroll, R.id.textview_pillow_price).size() == 6);
		View all = screen.findViewById(R.id.linearLayoutMainScroll);
		assertEquals(Arrays.asList("16x16 inch", "18x18 inch", "20x20 inch", "16x16 inch", "18x18 inch", "20x20 inch"), texts(all, R.id.textview_pillow_size));
		assertEquals(Arrays.asList("$29.99", "$34.99", "$39.99", "$39.99", "$44.99", "$49.99"), texts(all, R.id.textview_pillow_price));
		// The group heading has no id, so it is found by its text alone.
		assertNotNull(find(all, View.NO_ID, "Outdoor"));

		// $44.99 appears only once among the prices. It belongs to the middle size of the second
		// group, sku SKU-94-1-1.
		tap(all, R.id.textview_pillow_price, "$44.99");
		Intent next = nextStarted();
		assertEquals(ActivityChooseGridLayoutTwoScollViews.class.getName(), next.getComponent().getClassName());
		assertEquals("SKU-94-1-1", next.getStringExtra("PRODUCT_VARIANT_SKU"));
		assertEquals(44.99, next.getDoubleExtra("selected_canvas_price", 0), 0.001);
		assertEquals("USD", next.getStringExtra("selected_canvas_price_currency_code"));
	}

	/**
	 * Builds the intent the pillow grid sends, so the layouts screen can be opened without going
	 * through the grid.
	 */
	private Intent pillowLayouts(String currency) {
		return new Intent().putExtra("PRODUCT_ID", PublicConstants.ProductIds.THROW_PILLOWS).putExtra("PRODUCT_VARIANT_SKU", "SKU-94-1-1")
				.putExtra("selected_canvas_price", 44.99).putExtra("selected_canvas_price_currency_code", currency);
	}

	@Test
	public void twoRowLayoutsPassTheFrontAndTheBackOrTheFrontAloneOnASolidBack() throws Exception {
		final ActivityChooseGridLayoutTwoScollViews screen = open(ActivityChooseGridLayoutTwoScollViews.class, pillowLayouts("USD"));
		waitUntil(() -> texts(screen, R.id.linearlayout_choose_shape_2, R.id.textview_phone_photos_count).size() == 4);
		assertEquals(Arrays.asList("1 photo", "2 photos", "4 photos"), texts(screen, R.id.linearlayout_choose_shape_1, R.id.textview_phone_photos_count));
		// The back row offers a solid background ahead of the same photo counts as the front row.
		assertEquals(Arrays.asList("Solid background", "1 photo", "2 photos", "4 photos"), texts(screen, R.id.linearlayout_choose_shape_2, R.id.textview_phone_photos_count));
		assertEquals("$44.99", title(screen));

		// A front choice alone starts nothing. The back choice completes the pair.
		tap(screen.findViewById(R.id.linearlayout_choose_shape_1), R.id.textview_phone_photos_count, "2 photos");
		assertNull(nextStarted());
		tap(screen.findViewById(R.id.linearlayout_choose_shape_2), R.id.textview_phone_photos_count, "4 photos");
		Intent next = picked();
		assertEquals(Arrays.asList("2 Photos", "4 Photos"), next.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"));
		assertEquals("SKU-94-1-1", next.getStringExtra("PRODUCT_VARIANT_SKU"));
		assertEquals(44.99, next.getDoubleExtra("selected_canvas_price", 0), 0.001);

		// A solid back passes only the front's name, which is still 2 Photos from the earlier
		// front tap.
		tap(screen.findViewById(R.id.linearlayout_choose_shape_2), R.id.textview_phone_photos_count, "Solid background");
		assertEquals(Arrays.asList("2 Photos"), picked().getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"));
	}

	@Test
	public void acrylicBlocksGridShowsBothThicknessesInCentimetresOutsideTheUs() throws Exception {
		useCanada();
		final ActivityAcrylicBlocksGrid screen = startWith(PublicConstants.ProductIds.ACRYLIC_BLOCKS, ActivityAcrylicBlocksGrid.class);
		// The test waits for the second thickness's three prices, then reads the first section.
		waitUntil(() -> texts(screen, R.id.linearlayout_section_2_product_variants, R.id.textview_pillow_price).size() == 3);
		assertEquals("1.9 cm thick", ((TextView) screen.findViewById(R.id.textview_section_1_title)).getText().toString());
		assertEquals(Arrays.asList("10x10 cm", "13x18 cm", "15x15 cm"), texts(screen, R.id.linearlayout_section_1_product_variants, R.id.textview_pillow_size));
		assertEquals(Arrays.asList("C$37.49", "C$49.99", "C$52.49"), texts(screen, R.id.linearlayout_section_1_product_variants, R.id.textview_pillow_price));
		assertEquals(Arrays.asList("C$49.99", "C$62.49", "C$64.99"), texts(screen, R.id.linearlayout_section_2_product_variants, R.id.textview_pillow_price));

		// 13x18 cm in the second thickness gives sku SKU-47-1-1 at C$62.49, which opens the
		// layouts screen.
		tap(screen.findViewById(R.id.linearlayout_section_2_product_variants), R.id.textview_pillow_size, "13x18 cm");
		Intent next = nextStarted();
		assertEquals(ActivityChooseGridLayout.class.getName(), next.getComponent().getClassName());
		assertEquals("SKU-47-1-1", next.getStringExtra("PRODUCT_VARIANT_SKU"));
		assertEquals(62.49, next.getDoubleExtra("selected_canvas_price", 0), 0.001);
		assertEquals("CAD", next.getStringExtra("selected_canvas_price_currency_code"));
	}

	@Test
	public void stepsListViewListsTheSizesOfTheChosenPrintTypeWithPrices() throws Exception {
		ActivityStepsListView screen = startWith(PublicConstants.ProductIds.PRINTS, ActivityStepsListView.class);
		final ListView list = (ListView) screen.findViewById(R.id.listview_choose_size);
		// the second print type is picked for the user
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("Glossy", "Matte"), texts(screen, R.id.linearlayout_choose_shape, R.id.textview_shape));
		assertEquals(Arrays.asList("4x6 inch", "5x7 inch", "8x10 inch"), cells(list, R.id.textview_print_size));
		assertEquals(Arrays.asList("$0.34", "$0.84", "$2.84"), cells(list, R.id.textview_print_price));

		tap(screen.findViewById(R.id.linearlayout_choose_shape), R.id.textview_shape, "Glossy");
		// After Glossy is tapped, the list shows Glossy's prices, each 0.05 below Matte's.
		assertEquals(Arrays.asList("$0.29", "$0.79", "$2.79"), cells(list, R.id.textview_print_price));
		// Position 2 is 8x10 inch, sku SKU-121-0-2 at 2.79.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent next = picked();
		assertEquals("SKU-121-0-2", next.getStringExtra("PRODUCT_VARIANT_SKU"));
		assertEquals(2.79, next.getDoubleExtra("selected_canvas_price", 0), 0.001);
		// -2, not the default of 0, shows the color extra was set.
		assertEquals(-2, next.getIntExtra("selected_color", 0));
	}

	@Test
	public void aVariantWithoutTheSizeSortsAsAnEmptySize() throws Exception {
		ArrayList<ProductVariant> variants = new ArrayList<ProductVariant>();
		// The JSON uses unquoted keys and single quotes. The middle variant has no options.
		for (String json : new String[] { "{Sku: '8x10', Options: [{OptionId: 'size', Value: '8x10 inch'}]}", "{Sku: 'none'}",
				"{Sku: '4x6', Options: [{OptionId: 'size', Value: '4x6 inch'}]}" }) {
			variants.add(new ProductVariant(new JSONObject(json)));
		}
		// SIZE matches the lower-case size OptionId, as the sorted result shows. The variant
		// without the option sorts first, ahead of 4x6 and 8x10.
		AppUtils.sortVariantsByOption(variants, "SIZE");
		List<String> skus = new ArrayList<String>();
		for (ProductVariant v : variants) {
			skus.add(v.getSku());
		}
		assertEquals(Arrays.asList("none", "4x6", "8x10"), skus);
	}

	@Test
	public void stickerbooksFromProductDetailsOfferTheirTypesAndTellTheirPhotoCount() throws Exception {
		// Details are not skipped here, so the route runs through the product details screen and
		// its create button.
		PIO.setProductIdFromApp(PublicConstants.ProductIds.STICKERBOOKS);
		PIO.start(hostActivity(), null);
		openNext(PIOActivity.class);
		final ActivityProductDetails details = openNext(ActivityProductDetails.class);
		waitUntil(() -> details.dataLoaded);
		details.onClickCreateIt(null);
		final ActivityStickerbooksType screen = openNext(ActivityStickerbooksType.class);
		waitUntil(() -> texts(screen, R.id.linearlayout_stickerbooks_types, R.id.textview_title).size() == 2);
		assertEquals(Arrays.asList("Single Stickers", "Double Stickers"), texts(screen, R.id.linearlayout_stickerbooks_types, R.id.textview_title));

		tap(screen.findViewById(R.id.linearlayout_stickerbooks_types), R.id.textview_title, "Single Stickers");
		DialogFragment info = dialog(screen, InformationDialog.class);
		// Choosing a type first shows a dialog that tells the photo count. Picking starts only
		// after OK.
		assertEquals("Stickerbooks take 63 photos.", dialogText(info, R.id.textview_title));
		info.getDialog().findViewById(R.id.button_ok).performClick();
		settle();
		assertEquals("SKU-49-0", picked().getStringExtra("PRODUCT_VARIANT_SKU"));
	}

	@Test
	public void aPriceInAnotherCurrencyIsConvertedForTheTitle() throws Exception {
		useCanada();
		final ActivityChooseGridLayout layouts = open(ActivityChooseGridLayout.class, new Intent()
				.putExtra("PRODUCT_ID", PublicConstants.ProductIds.MOUSEPADS).putExtra("PRODUCT_VARIANT_SKU", "SKU-62-0")
				.putExtra("selected_canvas_price", 14.99).putExtra("selected_canvas_price_currency_code", "USD"));
		// The title puts a line break between the symbol and the amount. Both titles fit a factor
		// of 1.25: 14.99 × 1.25 = 18.7375 shown as 18.74, and 44.99 × 1.25 = 56.2375 shown as
		// 56.24.
		waitUntil(() -> title(layouts).equals("C$\n18.74"));
		final ActivityChooseGridLayoutTwoScollViews pillows = open(ActivityChooseGridLayoutTwoScollViews.class, pillowLayouts("USD"));
		waitUntil(() -> title(pillows).equals("C$\n56.24"));
	}

	@Test
	public void stepByStepLeavesEveryChoiceToTheUser() throws Exception {
		// Step-by-step is global, so it holds for all three screens opened below.
		PIO.setStepByStep(true);
		final ActivityPhoneCaseGrid cases = startWith(PublicConstants.ProductIds.PHONE_CASES, ActivityPhoneCaseGrid.class);
		waitUntil(() -> texts(cases, R.id.linearlayout_photos, R.id.textview_phone_type).size() == 3);
		final ActivityCanvasWrapsGrid canvas = startWith(PublicConstants.ProductIds.CANVAS_WRAPS, ActivityCanvasWrapsGrid.class);
		waitUntil(() -> texts(canvas, R.id.linearlayout_choose_shape, R.id.textview_shape).size() == 2);
		final ActivityChooseGridLayoutTwoScollViews pillows = open(ActivityChooseGridLayoutTwoScollViews.class, pillowLayouts("USD"));
		waitUntil(() -> texts(pillows, R.id.linearlayout_choose_shape_1, R.id.textview_phone_photos_count).size() == 3);
		// After settling, nothing has been chosen for the user: there is no layouts adapter, there
		// are no sizes, and the back row is hidden.
		settle();
		assertNull(((GridView) cases.findViewById(R.id.gridview_phone_case)).getAdapter());
		assertEquals(0, ((ViewGroup) canvas.findViewById(R.id.linearlayout_choose_size)).getChildCount());
		assertFalse(pillows.findViewById(R.id.layout_choose_shape_2).isShown());
		tap(pillows.findViewById(R.id.linearlayout_choose_shape_1), R.id.textview_phone_photos_count, "1 photo");
		// Choosing a front layout reveals the back row.
		assertTrue(pillows.findViewById(R.id.layout_choose_shape_2).isShown());
	}

	@Test
	public void anOrderFromPhotoPickingClosesEveryOptionScreenAndOpensTheCart() throws Exception {
		PIO.setSkipProductDetails(true);
		PIO.setProductIdFromApp(PublicConstants.ProductIds.THROW_PILLOWS);
		PIO.start(hostActivity(), null);
		PIOActivity router = openNext(PIOActivity.class);
		final ActivityThrowPillowGrid pillows = openNext(ActivityThrowPillowGrid.class);
		waitUntil(() -> texts(pillows, R.id.linearLayoutMainScroll, R.id.textview_pillow_price).size() == 6);
		tap(pillows.findViewById(R.id.linearLayoutMainScroll), R.id.textview_pillow_price, "$29.99");
		ActivityChooseGridLayoutTwoScollViews layouts = openNext(ActivityChooseGridLayoutTwoScollViews.class);
		// The test waits for all four back choices. The first child of each row is the 1-photo
		// front and the solid back.
		waitUntil(() -> layouts.findViewById(R.id.linearlayout_choose_shape_2) != null
				&& ((ViewGroup) layouts.findViewById(R.id.linearlayout_choose_shape_2)).getChildCount() == 4);
		((ViewGroup) layouts.findViewById(R.id.linearlayout_choose_shape_1)).getChildAt(0).performClick();
		((ViewGroup) layouts.findViewById(R.id.linearlayout_choose_shape_2)).getChildAt(0).performClick();

		// Each screen is expected to finish with RESULT_OK once the screen it started returns OK.
		// The chain ends at the router, which opens the cart.
		shadowOf(layouts).receiveResult(picked(), Activity.RESULT_OK, null);
		assertTrue(layouts.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(layouts).getResultCode());
		shadowOf(pillows).receiveResult(layouts.getIntent(), Activity.RESULT_OK, null);
		assertTrue(pillows.isFinishing());
		shadowOf(router).receiveResult(pillows.getIntent(), Activity.RESULT_OK, null);
		assertEquals(ActivityShoppingCart.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void helpWaitsForTheProductAndThenNamesIt() throws Exception {
		for (Class<? extends ActivitySideMenu> type : Arrays.asList(ActivityCanvasWrapsGrid.class, ActivityCanvasWrapsNext.class, ActivityCaseColorStyle.class,
				ActivityChooseGridLayout.class, ActivityChooseGridLayoutTwoScollViews.class, ActivityStepsListView.class,
				ActivityThickPrintGrid.class, ActivityThrowPillowGrid.class)) {
			// Built from an empty intent, each screen has no product, and help is expected to show
			// nothing until one loads.
			ActivitySideMenu screen = Robolectric.buildActivity(type, new Intent()).create().get();
			screen.onClickHelp(null);
			settle();
			assertNull(type.getSimpleName(), dialog(screen, HelpDialog.class));
		}
		// Once the product has loaded, help opens with a title that names it.
		final ActivityCanvasWrapsGrid wood = startWith(PublicConstants.ProductIds.WOOD_PRINTS, ActivityCanvasWrapsGrid.class);
		waitUntil(() -> wood.product != null);
		wood.onClickHelp(null);
		settle();
		assertEquals(wood.getString(R.string.wood_prints_title), dialogText(dialog(wood, HelpDialog.class), R.id.textview_title));
		final ActivityStepsListView prints = startWith(PublicConstants.ProductIds.PRINTS, ActivityStepsListView.class);
		waitUntil(() -> prints.product != null);
		prints.onClickHelp(null);
		settle();
		assertEquals(prints.getString(R.string.prints_title), dialogText(dialog(prints, HelpDialog.class), R.id.textview_title));
	}
}
