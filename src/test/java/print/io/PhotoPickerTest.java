/*
 * Drives the shop's photo picker through Robolectric the way a shopper would, and checks which
 * screen it opens next and which photos it hands over. Each test seeds the fake media store with
 * addImage or gives the host's image URIs to PIO, then startHost starts the shop and keeps the
 * router, and openPicker builds the picker from the intent the router started. Taps address grid
 * positions; inside an open album a back cell sits at position 0, so the n-th photo is at position
 * n. picks turns the next screen's "photos" bundle into a URL-to-index map, which the tests
 * compare with one built by map.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.GenericPhoto;
import print.io.beans.IPhotoData;

/** The photo picker run as a shopper would: phone photos from the media store, the host's images. */
public class PhotoPickerTest extends ShopTestCase {

	/**
	 * The activity opened by PIO.start; the cart test hands it a result so it opens the cart.
	 */
	private PIOActivity router;
	/**
	 * Kept after openPicker so a test can drive the same picker through pause, resume and new
	 * intents.
	 */
	private ActivityController<ActivityImageUpload> pickerController;

	@Before
	public void phone() {
		// Each test gets a fresh fake media store under the real authority, so addImage's inserts
		// and the picker's queries meet in one place; the phone is the default source unless a
		// test sets another.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		PIO.setDefaultPhotoSource(PIO.PhotoSource.PHONE);
	}

	/** Puts a small JPEG into the phone's media store, as a camera would; returns its file path. */
	private String addImage(String folder, String name, long taken) throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		v.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
		// The bucket follows the folder, so all images in one folder form one album; DCIM and
		// Pictures give the two albums the first test counts.
		v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.hashCode()));
		// The time taken orders an album newest first, which the tests rely on to know which photo
		// sits at which position.
		v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		String path;
		// The provider chooses the file path, so it is read back from DATA before a real file can
		// be written there.
		try (Cursor c = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			path = c.getString(0);
		}
		// The folder under that path may not exist yet; without it the stream below cannot be
		// opened.
		new File(path).getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(path)) {
			// An 8x6 bitmap compressed to JPEG, so a real image file exists at the path the store
			// reports.
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	/** A host app starts the shop on its product (and variant); the router opens the next screen. */
	private void startHost(int productId, String sku) throws Exception {
		// With product details skipped, the router goes straight on to the picker or, with photo
		// sources off, to the customize screen.
		PIO.setSkipProductDetails(true);
		PIO.setProductIdFromApp(productId);
		PIO.setProductSkuFromApp(sku);
		PIO.start(hostActivity(), null);
		router = openNext(PIOActivity.class);
	}

	/** The picker the router opened, once its product, variant and build info are in. */
	private ActivityImageUpload openPicker(int productId, String sku) throws Exception {
		startHost(productId, sku);
		Intent intent = nextStarted();
		assertEquals(ActivityImageUpload.class.getName(), intent.getComponent().getClassName());
		// setup runs the picker through create, start and resume with the router's intent, which
		// carries the product and variant.
		pickerController = Robolectric.buildActivity(ActivityImageUpload.class, intent).setup();
		final ActivityImageUpload picker = pickerController.get();
		// The product arrives after setup returns, so counts and limits are read only once
		// dataLoaded is set.
		waitUntil(() -> picker.dataLoaded);
		return picker;
	}

	private static GridView grid(Activity picker) {
		return (GridView) picker.findViewById(R.id.gridview_photos);
	}

	private static void tap(Activity picker, int position) throws Exception {
		// A click with no view and id 0 is enough for the picker's item listener; settle lets its
		// reaction finish before the test checks.
		grid(picker).performItemClick(null, position, 0);
		settle();
	}

	/** Opens the phone album at the position and waits for its photos (the back cell comes first). */
	private static void openAlbum(Activity picker, int position, final int photos) throws Exception {
		tap(picker, position);
		// The count is the photos plus one for the back cell at position 0.
		waitUntil(() -> grid(picker).getAdapter().getCount() == photos + 1);
	}

	private static String countText(Activity picker) {
		return ((TextView) picker.findViewById(R.id.textview_pic_num)).getText().toString();
	}

	/** The photos bundle of the next screen's intent, as image URL -> pick index. */
	private static Map<String, Integer> picks(Intent next) {
		Map<String, Integer> picks = new HashMap<String, Integer>();
		Bundle photos = next.getBundleExtra("photos");
		// Each key is an image URL and its parcelable GenericPhoto carries the pick order as its
		// index.
		for (String key : photos.keySet())
			picks.put(key, ((GenericPhoto) photos.getParcelable(key)).getIndexOfPhoto());
		return picks;
	}

	private static Map<String, Integer> map(Object... keysAndIndexes) {
		Map<String, Integer> m = new HashMap<String, Integer>();
		// Arguments alternate URL and index; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < keysAndIndexes.length; i += 2)
			m.put((String) keysAndIndexes[i], (Integer) keysAndIndexes[i + 1]);
		return m;
	}

	@Test
	public void phonePhotosForAPrintProductReachTheCustomizeScreenAndTheCartOpensAfter() throws Exception {
		String older = addImage("DCIM", "older.jpg", 1000);
		String newer = addImage("DCIM", "newer.jpg", 2000);
		// Two folders, with two photos in DCIM, so album 0 holds newer then older.
		addImage("Pictures", "other.jpg", 3000);
		ActivityImageUpload picker = openPicker(PublicConstants.ProductIds.CANVAS_WRAPS, "SKU-43-0-0-0");

		// the default source is open and marked, the others stay at hand; the phone's folders are its albums
		assertTrue(picker.findViewById(R.id.phone).isSelected());
		assertTrue(picker.findViewById(R.id.preselected).isShown());
		// Two cells, one per folder, before any album is opened.
		assertEquals(2, grid(picker).getAdapter().getCount());
		// one photo fills the 1-photo canvas
		assertEquals("0/1 photos selected", countText(picker));
		openAlbum(picker, 0, 2);
		assertEquals(newer, ((IPhotoData) grid(picker).getAdapter().getItem(1)).getImageUrl());
		assertEquals(older, ((IPhotoData) grid(picker).getAdapter().getItem(2)).getImageUrl());
		// Position 1 is the newer photo, which fills the single slot.
		tap(picker, 1);
		assertEquals("1/1 photos selected", countText(picker));

		picker.onClickNext(null);
		Intent next = nextStarted();
		assertEquals(ActivityCustomizeProduct.class.getName(), next.getComponent().getClassName());
		assertEquals(map(newer, 0), picks(next));
		assertEquals("SKU-43-0-0-0", next.getStringExtra("PRODUCT_VARIANT_SKU"));

		// the design goes to the cart: RESULT_OK closes the picker and the router opens the cart
		shadowOf(picker).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The router then gets RESULT_OK for the activity it started itself, and opens the cart.
		shadowOf(router).receiveResult(shadowOf(router).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(ActivityShoppingCart.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void phonePhotosForABookProductReachTheStickerBookScreen() throws Exception {
		String a = addImage("DCIM", "a.jpg", 1000);
		String b = addImage("DCIM", "b.jpg", 2000);
		// mini books skip their options: the first variant's limit applies
		ActivityImageUpload picker = openPicker(PublicConstants.ProductIds.MINIBOOKS, "");
		assertEquals("0/24 photos selected", countText(picker));
		assertEquals(View.VISIBLE, picker.findViewById(R.id.multiphoto).getVisibility());
		openAlbum(picker, 0, 2);
		// Position 2 is a (older) and is picked first, so a gets index 0 and b index 1.
		tap(picker, 2);
		tap(picker, 1);

		picker.onClickNext(null);
		Intent next = nextStarted();
		assertEquals(ActivityStickerBook.class.getName(), next.getComponent().getClassName());
		assertEquals(map(a, 0, b, 1), picks(next));
		assertEquals(PublicConstants.ProductIds.MINIBOOKS, next.getIntExtra("PRODUCT_ID", -1));
	}

	@Test
	public void theLimitRefusesOnePhotoTooMany() throws Exception {
		for (int i = 0; i < 5; i++)
			addImage("DCIM", i + ".jpg", i);
		// thick prints 4x6 inch come in sets of 4
		ActivityImageUpload picker = openPicker(PublicConstants.ProductIds.THICK_PRINTS, "SKU-96-3-2");
		openAlbum(picker, 0, 5);
		// Five taps against a limit of 4: the fifth, at position 5, is refused with a toast.
		for (int i = 1; i <= 5; i++)
			tap(picker, i);

		assertEquals("4/4 photos selected", countText(picker));
		assertEquals(app.getString(R.string.max_image_count_exceed_thickprints_photo_select), ShadowToast.getTextOfLatestToast());
		assertFalse(((IPhotoData) grid(picker).getAdapter().getItem(5)).isSelected());
		// a picked photo can still be let go, which makes room again
		tap(picker, 1);
		tap(picker, 5);
		assertEquals("4/4 photos selected", countText(picker));
		assertTrue(((IPhotoData) grid(picker).getAdapter().getItem(5)).isSelected());
	}

	@Test
	public void theHostsImagesWithPhotoSourcesOffReachTheCustomizeScreen() throws Exception {
		String first = PIO.getApiUrl() + "img/1_photo.png";
		String second = PIO.getApiUrl() + "img/2_photos.png";
		PIO.setPhotosourcesDisabled(true);
		// The blank entry between the two URLs checks that empty URIs are skipped.
		PIO.setImageUris(new ArrayList<String>(Arrays.asList(first, " ", second)));
		startHost(PublicConstants.ProductIds.CANVAS_WRAPS, "SKU-43-0-0-0");

		Intent next = nextStarted();
		assertEquals(ActivityCustomizeProduct.class.getName(), next.getComponent().getClassName());
		// the blank URI is left out and the indexes stay contiguous
		assertEquals(map(first, 0, second, 1), picks(next));

		// the picker, opened on the same product, hands them on once its product is in
		Intent open = new Intent(next).setClass(app, ActivityImageUpload.class);
		open.removeExtra("photos");
		final ActivityImageUpload picker = Robolectric.buildActivity(ActivityImageUpload.class, open).setup().get();
		waitUntil(() -> picker.dataLoaded);
		assertEquals(map(first, 0, second, 1), picks(nextStarted()));
	}

	@Test
	public void deselectingRenumbersThePicksWhichSurviveAResumeUntilAddMorePhotosHandsThemBack() throws Exception {
		String a = addImage("DCIM", "a.jpg", 3000);
		String b = addImage("DCIM", "b.jpg", 2000);
		// a is newest, so positions 1, 2 and 3 are a, b and c.
		String c = addImage("DCIM", "c.jpg", 1000);
		ActivityImageUpload picker = openPicker(PublicConstants.ProductIds.MINIBOOKS, "");
		openAlbum(picker, 0, 3);
		tap(picker, 1);
		tap(picker, 2);
		tap(picker, 3);
		// Picks a, b, c as 0, 1, 2, then lets a go, leaving b at 0 and c at 1.
		tap(picker, 1);
		// b and c move up, in the grid's badges too
		GridView grid = grid(picker);
		// Badges show the index plus one: b at position 2 reads "1".
		assertEquals("1", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.textview_image_index)).getText().toString());
		assertEquals("2", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.textview_image_index)).getText().toString());

		// the screen goes to the background and comes back: the picks stay
		pickerController.pause().stop().restart().start().resume();
		settle();
		assertEquals("2/24 photos selected", countText(picker));
		// a is picked again and goes last, as index 2.
		tap(picker, 1);
		picker.onClickNext(null);
		Intent next = nextStarted();
		assertEquals(map(b, 0, c, 1, a, 2), picks(next));

		// "add more photos" on the next screen brings its own selection back to this screen
		Bundle back = new Bundle();
		back.putParcelable(c, new GenericPhoto(c, c, 0, 0, 16, 0));
		// The new intent carries only c with add_more_photos set, and replaces the three picks
		// with that one.
		pickerController.pause().newIntent(new Intent(next).putExtra("photos", back).putExtra("add_more_photos", true)).resume();
		settle();
		assertEquals("1/24 photos selected", countText(picker));
		picker.onClickNext(null);
		assertEquals(map(c, 0), picks(nextStarted()));
	}

	@Test
	public void theHostsImagesArePickedFromTheStartAndTheLimitHoldsAboveIt() throws Exception {
		addImage("DCIM", "a.jpg", 1000);
		ArrayList<String> uris = new ArrayList<String>();
		for (int i = 0; i < 5; i++)
			uris.add(PIO.getApiUrl() + "img/1_photo.png?" + i);
		PIO.setImageUris(uris);
		PIO.setDefaultPhotoSource(PIO.PhotoSource.PRESELECTED);
		// a set of 4 thick prints, with 5 images from the host
		ActivityImageUpload picker = openPicker(PublicConstants.ProductIds.THICK_PRINTS, "SKU-96-3-2");
		assertTrue(picker.findViewById(R.id.preselected).isSelected());
		// The preselected grid has no back cell: its five cells are the five host images, all
		// picked.
		assertEquals(5, grid(picker).getAdapter().getCount());
		assertTrue(((IPhotoData) grid(picker).getAdapter().getItem(4)).isSelected());
		assertEquals("5/4 photos selected", countText(picker));

		// above the limit nothing more is taken
		picker.findViewById(R.id.phone).performClick();
		openAlbum(picker, 0, 1);
		// With 5 picks against a limit of 4, the phone photo is not taken.
		tap(picker, 1);
		assertEquals("5/4 photos selected", countText(picker));

		// letting one go reaches the limit, which holds; the rest are renumbered
		picker.findViewById(R.id.preselected).performClick();
		// The first tap lets uris[0] go, reaching 4/4; the second tap on it is refused at the
		// limit; the tap on position 2 lets uris[2] go, leaving 3.
		tap(picker, 0);
		tap(picker, 0);
		tap(picker, 2);
		assertEquals("3/4 photos selected", countText(picker));
		picker.onClickNext(null);
		assertEquals(map(uris.get(1), 0, uris.get(3), 1, uris.get(4), 2), picks(nextStarted()));
	}

	@Test
	public void aPickMadeWhileTheProductLoadsStaysOnceItArrives() throws Exception {
		PIO.setImageUris(new ArrayList<String>(Arrays.asList(PIO.getApiUrl() + "img/1_photo.png?0", PIO.getApiUrl() + "img/1_photo.png?1")));
		PIO.setDefaultPhotoSource(PIO.PhotoSource.PRESELECTED);
		startHost(PublicConstants.ProductIds.THICK_PRINTS, "SKU-96-3-2");
		// The picker is built straight from the router's intent, without waiting for its product.
		final ActivityImageUpload picker = Robolectric.buildActivity(ActivityImageUpload.class, nextStarted()).setup().get();
		// the shopper lets one image go while the product is still loading
		grid(picker).performItemClick(null, 0, 0);
		waitUntil(() -> picker.dataLoaded);
		assertEquals("1/4 photos selected", countText(picker));
	}
}
