/*
 * Drives the shop's photo picker through five online photo sources served by the services
 * PhotoServices starts, and the side menu's sign-in rows. Every test gets the base shop setup
 * first. photoServices then points each source's client at those services, with credentials they
 * accept, and leaves every source signed out. A picker test opens the picker on a product, taps a
 * source to sign in and list, steps into albums or folders, and taps photos. handOn then checks
 * that the customize screen receives them from the right service and downloads two of them. The
 * failure tests swap in refused credentials, expired tokens or an unreachable address and check
 * the message each source shows.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photoservices.PhotoServices;
import print.io.beans.GenericPhoto;
import print.io.social.Dropbox;
import print.io.social.Flickr;
import print.io.social.Instagram;
import unnamed.AppUtils;
import unnamed.PhotobucketApi;
import unnamed.PicasaApi;

/** Photos from Instagram, Flickr, Dropbox, Picasa and Photobucket through the picker and the side menu, against their replacements. */
public class PhotoSourcesTest extends ShopTestCase {

	/**
	 * Base address of the photo services, kept static so they start once and later tests reuse
	 * them; each source's path is appended to it.
	 */
	private static String services;

	/**
	 * JUnit runs the superclass's setUpShop first, so the five online sources set here replace the
	 * phone and preselected sources set there.
	 */
	@Before
	public void photoServices() throws Exception {
		if (services == null) {
			services = PhotoServices.start(0);
		}
		// Each client is pointed at its own path on the photo services; Dropbox takes separate API
		// and content addresses.
		Instagram.setApiUrl(services + "instagram");
		Flickr.setApiUrl(services + "flickr");
		Dropbox.setApiUrl(services + "dropbox/api", services + "dropbox/content");
		PicasaApi.setApiUrl(services + "picasa");
		PIO.setPhotobucketBaseApiUrl(services + "photobucket");
		// One client id and secret serve every source, and the services accept them;
		// refusedSignInsShowTheirMessageAndListNothing overwrites some of them so that sign-in is
		// refused.
		PIO.setInstagramClientId(PhotoServices.CLIENT_ID);
		PIO.setInstagramCallbackUri("pio://instagram");
		PIO.setFlickrConsumerKey(PhotoServices.CLIENT_ID);
		PIO.setFlickrConsumerSecret(PhotoServices.CLIENT_SECRET);
		PIO.setDropboxConsumerKey(PhotoServices.CLIENT_ID);
		PIO.setDropboxConsumerSecret(PhotoServices.CLIENT_SECRET);
		PIO.setPhotobucketClientId(PhotoServices.CLIENT_ID);
		PIO.setPhotobucketClientSecret(PhotoServices.CLIENT_SECRET);
		// With no username or tokens, Photobucket starts signed out, which the sign-in path in
		// photobucketSignInAlbumPickTwo relies on.
		PIO.setPhotobucketUsername(null);
		PIO.setPhotobucketAccessToken(null);
		PIO.setPhotobucketRefreshToken(null);
		PIO.setPhotoSources(Arrays.asList(PIO.PhotoSource.INSTAGRAM, PIO.PhotoSource.FLICKR, PIO.PhotoSource.DROPBOX,
				PIO.PhotoSource.PICASA, PIO.PhotoSource.PHOTOBUCKET));
		PIO.setDefaultPhotoSource(null);
	}

	/** A host app starts the shop on a canvas wrap; the picker opens with its product loaded. */
	private ActivityImageUpload openPicker() throws Exception {
		// With product details skipped and a product id and SKU given by the app, the shop goes
		// from PIOActivity straight to the picker, which the two openNext calls check in that
		// order.
		PIO.setSkipProductDetails(true);
		PIO.setProductIdFromApp(PublicConstants.ProductIds.CANVAS_WRAPS);
		PIO.setProductSkuFromApp("SKU-43-0-0-0");
		PIO.start(hostActivity(), null);
		openNext(PIOActivity.class);
		final ActivityImageUpload picker = openNext(ActivityImageUpload.class);
		// Waits for both the product and the picker's data before any tap, then lets posted UI
		// work run.
		waitUntil(() -> picker.product != null && picker.dataLoaded);
		settle();
		return picker;
	}

	private static GridView grid(ActivityImageUpload picker) {
		return (GridView) picker.findViewById(R.id.gridview_photos);
	}

	/** Runs the action and waits until the grid shows a new list of count cells. */
	private static void shows(ActivityImageUpload picker, Runnable action, int count) throws Exception {
		// The adapter is captured before the action so the wait ends only on a new adapter;
		// otherwise an old list that happens to have count cells would pass at once.
		Object before = grid(picker).getAdapter();
		action.run();
		// If the action never sets a new adapter with count cells, waitUntil fails at its
		// deadline.
		waitUntil(() -> grid(picker).getAdapter() != before && grid(picker).getAdapter().getCount() == count);
	}

	/** Taps a source button and waits for its list of count cells. */
	private static void openSource(ActivityImageUpload picker, int id, int count) throws Exception {
		// Tapping a source also signs it in when needed, so the wait covers both the sign-in and
		// the listing.
		shows(picker, () -> picker.findViewById(id).performClick(), count);
	}

	/** Taps an album or folder and waits for its list of count cells. */
	private static void openAlbum(ActivityImageUpload picker, int position, int count) throws Exception {
		shows(picker, () -> grid(picker).performItemClick(null, position, 0), count);
	}

	/** Taps photos in the grid, picking or unpicking them. */
	private static void tap(ActivityImageUpload picker, int... positions) throws Exception {
		// Taps run in the given order, and a second tap on a picked photo unpicks it: tap(picker,
		// 1, 3, 5, 1) leaves 3 and 5 picked, in that order.
		for (int position : positions) {
			grid(picker).performItemClick(null, position, 0);
		}
		settle();
	}

	/** The messages of the dialogs shown so far. */
	private static List<String> messages() throws Exception {
		// Settles first so that dialogs posted by finished requests are shown before they are
		// read.
		settle();
		List<String> out = new ArrayList<String>();
		// Every dialog shown since the test began is read, in the order shown, so callers compare
		// sizes to pick out new ones; dialogs without a message view are left out.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(R.id.textview_message);
			if (message != null) {
				out.add(message.getText().toString());
			}
		}
		return out;
	}

	/**
	 * Next: the customize screen gets the photos (library paths, in pick order) from the source's
	 * service and downloads them from the replacement.
	 */
	private void handOn(ActivityImageUpload picker, int service, String... photos) throws Exception {
		// Next starts the customize screen through an intent, which is read back here rather than
		// through openNext so that its bundle can be checked first.
		picker.onClickNext(null);
		settle();
		Intent next = nextStarted();
		assertEquals(ActivityCustomizeProduct.class.getName(), next.getComponent().getClassName());
		Bundle bundle = next.getBundleExtra("photos");
		// The bundle holds one entry per picked photo, so an extra or missing pick fails here.
		assertEquals(photos.length, bundle.size());
		final List<File> files = new ArrayList<File>();
		for (String key : bundle.keySet()) {
			GenericPhoto photo = bundle.getParcelable(key);
			// Keys come in no set order, so each photo's index in the pick order chooses the
			// expected path: after Flickr's taps on 6 then 0, index 0 must be the key containing
			// Holidays/sunset.png. The key must also be an address on the photo services.
			assertTrue(key, key.startsWith(services) && key.contains(photos[photo.getIndexOfPhoto()]));
			assertEquals(service, photo.getService());
			// Each photo is downloaded into the app's external pictures folder under its id with a
			// .jpg ending, which the wait below watches.
			files.add(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getId() + ".jpg"));
		}
		open(ActivityCustomizeProduct.class, next);
		// Only the first two files are watched, so callers pass at least two photos; the wait ends
		// once both have some bytes.
		waitUntil(() -> files.get(0).length() > 0 && files.get(1).length() > 0);
	}

	@Test
	public void instagramSignInMediaOverPagesPickTwo() throws Exception {
		ActivityImageUpload picker = openPicker();
		// seven photos in pages of four, no back cell
		openSource(picker, R.id.instagram, 7);
		assertTrue(Instagram.isLoggedIn(app));
		// 1, 3 and 5 are picked and the last tap on 1 unpicks it, so two photos go on.
		tap(picker, 1, 3, 5, 1);
		assertEquals("2/1 " + picker.getString(R.string.max_number_of_photos),
				((TextView) picker.findViewById(R.id.textview_pic_num)).getText().toString());
		handOn(picker, 17, "Garden/tree.png", "Holidays/palm.png");
	}

	@Test
	public void flickrSignInPhotosPickTwo() throws Exception {
		ActivityImageUpload picker = openPicker();
		// Flickr lists its seven photos flat, with no albums to step into.
		openSource(picker, R.id.flickr, 7);
		assertTrue(Flickr.isLoggedIn(app));
		// The photo tapped later, 0, comes second in the pick order that handOn checks.
		tap(picker, 6, 0);
		handOn(picker, 19, "Holidays/sunset.png", "Family/ann.png");
	}

	@Test
	public void dropboxSignInFoldersPickTwo() throws Exception {
		ActivityImageUpload picker = openPicker();
		// the root holds the three folders; a folder's files follow a back cell
		openSource(picker, R.id.dropbox, 3);
		assertTrue(Dropbox.isLoggedIn(app));
		// Folder 2 shows a back cell and three files; the file at 1 is picked, and back returns to
		// the three-folder root through a new list.
		openAlbum(picker, 2, 4);
		tap(picker, 1);
		shows(picker, () -> picker.onBackPressed(), 3);
		// Folder 1 holds a back cell and two files; the pick from folder 2 stays picked across the
		// move, since handOn expects both photos.
		openAlbum(picker, 1, 3);
		tap(picker, 2);
		handOn(picker, 21, "Holidays/beach.png", "Garden/tree.png");
	}

	@Test
	public void picasaSignInAlbumPickTwo() throws Exception {
		ActivityImageUpload picker = openPicker();
		// Picasa shows its albums first; album 1 holds three photos, of which 2 and then 1 are
		// picked.
		openSource(picker, R.id.picasa, 3);
		assertTrue(PicasaApi.isLoggedIn(app));
		openAlbum(picker, 1, 3);
		tap(picker, 2, 1);
		handOn(picker, 20, "Garden/tree.png", "Garden/rose.png");
	}

	@Test
	public void photobucketSignInAlbumPickTwo() throws Exception {
		ActivityImageUpload picker = openPicker();
		// not signed in: the album list answers -1, the screen signs in and lists again
		openSource(picker, R.id.photobucket, 3);
		assertTrue(PhotobucketApi.isLoggedIn(app));
		// Album 0 lists three photos; 2 is picked before 1, so ben comes before ann.
		openAlbum(picker, 0, 3);
		tap(picker, 2, 1);
		// scrolling to the end asked for the next page, from offset 2: there is none
		assertEquals(3, grid(picker).getAdapter().getCount());
		handOn(picker, 22, "Family/ben.png", "Family/ann.png");
	}

	@Test
	public void refusedSignInsShowTheirMessageAndListNothing() throws Exception {
		// Instagram and Dropbox get an unknown client id, Flickr and Photobucket a wrong secret,
		// so each sign-in is refused.
		PIO.setInstagramClientId("unknown-app");
		PIO.setFlickrConsumerSecret("wrong");
		PIO.setDropboxConsumerKey("unknown-app");
		PIO.setPhotobucketClientSecret("wrong");
		// Picasa has no app key: its sign-in fails when the service can't be reached
		PicasaApi.setApiUrl("http://127.0.0.1:1");
		ActivityImageUpload picker = openPicker();
		String networkError = picker.getString(R.string.internet_connection_error);
		int[] sources = { R.id.instagram, R.id.flickr, R.id.dropbox, R.id.picasa, R.id.photobucket };
		// Paired by index with sources: Instagram and Photobucket show the service's own text, and
		// the other three show the app's connection-error string.
		String[] shown = { "Invalid Client ID or redirect_uri.", networkError, networkError, networkError, "Unknown app key." };
		for (int i = 0; i < sources.length; i++) {
			// Only dialogs shown after this tap count, so a matching message from an earlier
			// source can't end the wait.
			int before = messages().size();
			picker.findViewById(sources[i]).performClick();
			final String message = shown[i];
			waitUntil(() -> messages().subList(before, messages().size()).contains(message));
		}
		assertFalse(Instagram.isLoggedIn(app) || Flickr.isLoggedIn(app) || Dropbox.isLoggedIn(app)
				|| PicasaApi.isLoggedIn(app) || PhotobucketApi.isLoggedIn(app));
		// No source got as far as listing, so the grid never received an adapter.
		assertNull(grid(picker).getAdapter());
	}

	@Test
	public void failedListsShowTheirMessageOrSignInAgain() throws Exception {
		ActivityImageUpload picker = openPicker();
		// an expired Instagram token or an invalid Picasa one: signed in anew, then listed
		AppUtils.getPrefs(app).edit().putString("instagram_access_token", "expired").commit();
		openSource(picker, R.id.instagram, 7);
		assertNotEquals("expired", Instagram.getAccessToken(app));
		// An invalid Picasa token likewise ends in a fresh sign-in and the three albums.
		PicasaApi.setToken(app, "invalid");
		openSource(picker, R.id.picasa, 3);

		// Dropbox's error is toasted, Photobucket's unknown user is a server error
		AppUtils.getPrefs(app).edit().putString("dropbox_access_token", "expired").commit();
		// Dropbox's refusal comes as a toast carrying the service's message, with no new sign-in.
		picker.findViewById(R.id.dropbox).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The given OAuth 2 access token doesn't exist or has expired.", ShadowToast.getTextOfLatestToast());
		// An unknown Photobucket user gives the app's server-error string rather than a new
		// sign-in.
		PIO.setPhotobucketUsername("nobody");
		picker.findViewById(R.id.photobucket).performClick();
		waitUntil(() -> messages().contains(picker.getString(R.string.photobucket_server_error)));

		// a Picasa service out of reach
		PicasaApi.setApiUrl("http://127.0.0.1:1");
		picker.findViewById(R.id.picasa).performClick();
		waitUntil(() -> messages().contains(picker.getString(R.string.internet_connection_error)));
		// None of the failed lists left a photo picked, so the counter still reads 0.
		assertEquals("0/1 " + picker.getString(R.string.max_number_of_photos),
				((TextView) picker.findViewById(R.id.textview_pic_num)).getText().toString());
	}

	@Test
	public void sideMenuRowsLogEachSourceInAndOut() throws Exception {
		// Without skipping product details, the shop opens on the featured products screen, which
		// holds the side menu.
		PIO.start(hostActivity(), null);
		openNext(PIOActivity.class);
		ActivityFeaturedProducts shop = openNext(ActivityFeaturedProducts.class);
		String login = shop.getString(R.string.login);
		String logout = shop.getString(R.string.logout);
		// View ids of the side menu's source rows, paired by index with the success message each
		// sign-in shows.
		int[] rows = { 177, 181, 179, 180, 182 };
		int[] success = { R.string.success_login_instagram, R.string.success_login_flickr, R.string.success_login_dropbox,
				R.string.success_login_picasa, R.string.success_login_photobucket };
		for (int i = 0; i < rows.length; i++) {
			TextView row = (TextView) shop.findViewById(rows[i]);
			assertEquals(login, row.getText().toString());
			row.performClick();
			// Sign-in is asynchronous, so the row is polled until it reads logout; the success
			// dialog must then be among those shown.
			waitUntil(() -> logout.equals(row.getText().toString()));
			assertTrue(messages().contains(shop.getString(success[i])));
		}
		assertTrue(Instagram.isLoggedIn(app) && Flickr.isLoggedIn(app) && Dropbox.isLoggedIn(app)
				&& PicasaApi.isLoggedIn(app) && PhotobucketApi.isLoggedIn(app));
		for (int id : rows) {
			TextView row = (TextView) shop.findViewById(id);
			// Logging out takes effect at once: the row reads login right after the click, with no
			// wait.
			row.performClick();
			assertEquals(login, row.getText().toString());
		}
		assertFalse(Instagram.isLoggedIn(app) || Flickr.isLoggedIn(app) || Dropbox.isLoggedIn(app)
				|| PicasaApi.isLoggedIn(app) || PhotobucketApi.isLoggedIn(app));

		// a refused sign-in says why and leaves the row as it was
		PIO.setDropboxConsumerSecret("wrong");
		TextView dropbox = (TextView) shop.findViewById(179);
		dropbox.performClick();
		waitUntil(() -> messages().contains("Unknown app key."));
		assertEquals(login, dropbox.getText().toString());
	}
}
