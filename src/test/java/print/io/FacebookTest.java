/*
 * Runs the photo picker and the side menu against a local Graph server, which both FacebookGraph
 * and the Facebook SDK's Request are pointed at. Each test begins with no active session, login
 * not cancelled, and phone plus Facebook as sources, with Facebook as the default. The picker
 * therefore opens straight onto Facebook. Each level (albums, friends, a friend's albums, an
 * album's photos) appears as a new adapter on the same GridView. The helpers therefore tap a cell
 * and then wait for the grid's adapter type and count to change.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import fbgraph.GraphServer;
import print.io.beans.FacebookAlbum;
import print.io.beans.FacebookFriend;
import print.io.beans.FacebookPhoto;
import print.io.beans.GenericPhoto;
import unnamed.AlbumGridAdapter;
import unnamed.FacebookFriendAdapter;
import unnamed.FacebookGraph;
import unnamed.FacebookPhotoAdapter;
import unnamed.InformationDialog;

/** Photos from Facebook through the picker, and the side menu's Facebook login, against the Graph replacement. */
public class FacebookTest extends ShopTestCase {

	/**
	 * Static so that the server starts only once across tests. Port 0 lets the system choose a
	 * free port.
	 */
	private static String graphUrl;

	@Before
	public void facebook() throws Exception {
		if (graphUrl == null) {
			graphUrl = GraphServer.start(0);
		}
		FacebookGraph.setGraphUrl(graphUrl);
		Request.setGraphUrl(graphUrl);
		// Clears any session or cancel flag an earlier test left behind.
		Session.setActiveSession(null);
		Session.setLoginCancelled(false);
		PIO.setPhotoSources(Arrays.asList(PIO.PhotoSource.PHONE, PIO.PhotoSource.FACEBOOK));
		PIO.setDefaultPhotoSource(PIO.PhotoSource.FACEBOOK);
	}

	/** A host starts the shop on prints; the picker opens on Facebook with the product loaded. */
	private ActivityImageUpload openPicker() throws Exception {
		PIO.setSkipProductDetails(true);
		PIO.setProductIdFromApp(PublicConstants.ProductIds.PRINTS);
		PIO.setProductSkuFromApp("SKU-121-0-0");
		PIO.start(hostActivity(), null);
		openNext(PIOActivity.class);
		final ActivityImageUpload picker = openNext(ActivityImageUpload.class);
		// Grid taps need both the product and the loaded data in place.
		waitUntil(() -> picker.product != null && picker.dataLoaded);
		return picker;
	}

	private static BaseAdapter grid(ActivityImageUpload picker) {
		return (BaseAdapter) ((GridView) picker.findViewById(R.id.gridview_photos)).getAdapter();
	}

	/** Taps a grid cell and waits until the grid shows an adapter of the given type with count cells. */
	private static BaseAdapter tap(final ActivityImageUpload picker, int position, final Class<?> shows, final int count) throws Exception {
		GridView grid = (GridView) picker.findViewById(R.id.gridview_photos);
		// getChildAt takes an index among the visible children, so the position is offset by the
		// first visible one. A cell that is not laid out is built from the adapter instead.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(cell != null ? cell : grid.getAdapter().getView(position, null, grid), position, 0);
		return waitFor(picker, shows, count);
	}

	private static BaseAdapter waitFor(final ActivityImageUpload picker, final Class<?> shows, final int count) throws Exception {
		// Both the type and the count are checked, because the old adapter may still be set or the
		// new one may not be filled yet.
		waitUntil(() -> shows.isInstance(grid(picker)) && grid(picker).getCount() == count);
		return grid(picker);
	}

	/** The message of the information dialog the screen shows, or null. */
	private static String dialogMessage(FragmentActivity screen) throws Exception {
		settle();
		// The dialog is found by its class name as the fragment tag, and the method gives null
		// when none is attached.
		InformationDialog dialog = (InformationDialog) screen.getSupportFragmentManager().findFragmentByTag(InformationDialog.class.getName());
		return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.textview_message)).getText().toString();
	}

	@Test
	public void shopperAlbumsPhotosPickedAndHandedOn() throws Exception {
		ActivityImageUpload picker = openPicker();
		// photos of me, friends, then the albums
		BaseAdapter albums = waitFor(picker, AlbumGridAdapter.class, 4);
		// The four cells are photos of me, friends and two albums, so position 2 is the first
		// album.
		FacebookAlbum summer = (FacebookAlbum) albums.getItem(2);
		assertEquals("Summer trip", summer.getName());
		assertEquals(30, summer.getPhotosCount());
		assertEquals(graphUrl + "/2001_0/picture", summer.getPicture());
		// Album covers fill in later, so the first cell's picture is waited for rather than
		// asserted at once.
		waitUntil(() -> (graphUrl + "/1001/picture").equals(((FacebookAlbum) albums.getItem(0)).getPicture()));

		// "Photos of me" holds the tagged photos; Back returns to the albums
		tap(picker, 0, FacebookPhotoAdapter.class, 3);
		picker.onBackPressed();
		assertEquals(albums, grid(picker));

		// all 30 photos of the album arrive over two pages, after the back cell; two are picked
		tap(picker, 2, FacebookPhotoAdapter.class, 31);
		// With the back cell at position 0, positions 1 and 7 are the album's photos 0 and 6. The
		// photo at 7 is picked second, so its index below is 1.
		tap(picker, 1, FacebookPhotoAdapter.class, 31);
		tap(picker, 7, FacebookPhotoAdapter.class, 31);
		// The counter shows how many photos are picked, followed by the max-photos text.
		assertEquals("2 " + picker.getString(R.string.max_number_of_photos),
				((TextView) picker.findViewById(R.id.textview_pic_num)).getText().toString());

		picker.onClickNext(null);
		settle();
		Intent next = nextStarted();
		assertEquals(ActivityStickerBook.class.getName(), next.getComponent().getClassName());
		Bundle photos = next.getBundleExtra("photos");
		assertEquals(2, photos.size());
		// The handed-on bundle is keyed by each photo's image URL.
		GenericPhoto seventh = photos.getParcelable(graphUrl + "/photos/2001_6.png");
		assertEquals(1, seventh.getIndexOfPhoto());
		assertEquals(18, seventh.getService());
		assertEquals(480, seventh.getWidth());
		assertEquals(360, seventh.getHeight());
		assertEquals(graphUrl + "/2001_6/picture", seventh.getThumbnailUrl());
	}

	@Test
	public void friendsAlbumAndBackThroughTheLevels() throws Exception {
		ActivityImageUpload picker = openPicker();
		BaseAdapter albums = waitFor(picker, AlbumGridAdapter.class, 4);
		FacebookFriendAdapter friends = (FacebookFriendAdapter) tap(picker, 1, FacebookFriendAdapter.class, 2);
		// The friend list shows in one column, and the albums come back in three columns later.
		assertEquals(1, ((GridView) picker.findViewById(R.id.gridview_photos)).getNumColumns());
		((TextView) picker.findViewById(R.id.edittext_search1)).setText("ROB");
		waitUntil(() -> friends.getCount() == 1);
		assertEquals("1003", ((FacebookFriend) friends.getItem(0)).getFriendId());
		((TextView) picker.findViewById(R.id.edittext_search1)).setText("alex");
		waitUntil(() -> friends.getCount() == 1 && ((FacebookFriend) friends.getItem(0)).getFriendId().equals("1002"));

		// the friend's albums follow a back tile; an album's photos follow a back cell
		BaseAdapter friendAlbums = tap(picker, 0, AlbumGridAdapter.class, 2);
		// A friend's first album cell is the back tile, which has no item.
		assertNull(friendAlbums.getItem(0));
		assertEquals("Hiking", ((FacebookAlbum) friendAlbums.getItem(1)).getName());
		tap(picker, 1, FacebookPhotoAdapter.class, 4);
		// tap returns the adapter, whose item at the tapped position is now selected.
		FacebookPhoto sea = (FacebookPhoto) tap(picker, 2, FacebookPhotoAdapter.class, 4).getItem(2);
		assertTrue(sea.isSelected());
		assertEquals(graphUrl + "/photos/2101_1.png", sea.getImageUrl());

		// Back walks up: the friend's albums, the friend list, the shopper's albums, then leaves
		tap(picker, 0, AlbumGridAdapter.class, 2);
		tap(picker, 0, FacebookFriendAdapter.class, 1);
		// From the friend list, Back returns to the shopper's albums, and a second Back finishes
		// the screen.
		picker.onBackPressed();
		settle();
		assertEquals(albums, grid(picker));
		assertEquals(3, ((GridView) picker.findViewById(R.id.gridview_photos)).getNumColumns());
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void sideMenuLogsInAndOut() throws Exception {
		PIO.start(hostActivity(), null);
		openNext(PIOActivity.class);
		ActivityFeaturedProducts shop = openNext(ActivityFeaturedProducts.class);
		TextView login = (TextView) shop.findViewById(178);
		assertEquals(shop.getString(R.string.login), login.getText().toString());

		// a cancelled sign-in leaves the button as it was and says nothing
		Session.setLoginCancelled(true);
		login.performClick();
		assertEquals(shop.getString(R.string.login), login.getText().toString());
		assertNull(dialogMessage(shop));

		// The second click is expected to sign in, with photo permission asked for.
		login.performClick();
		assertEquals(shop.getString(R.string.logout), login.getText().toString());
		Session session = Session.getActiveSession();
		assertTrue(session.getPermissions().contains("user_photos"));

		// Logging out closes the same session object and clears the active one.
		login.performClick();
		assertEquals(shop.getString(R.string.login), login.getText().toString());
		assertTrue(session.isClosed());
		assertNull(Session.getActiveSession());
	}

	@Test
	public void pickerSignInCancelledIsSilent() throws Exception {
		// The cancel flag is set before the picker opens, so its sign-in is cancelled. No albums
		// appear, no login is recorded, and no message shows.
		Session.setLoginCancelled(true);
		ActivityImageUpload picker = openPicker();
		settle();
		assertFalse(grid(picker) instanceof AlbumGridAdapter);
		assertFalse(FacebookGraph.isLoggedIn());
		assertNull(dialogMessage(picker));
	}

	@Test
	public void failedFriendsRequestTells() throws Exception {
		ActivityImageUpload picker = openPicker();
		BaseAdapter albums = waitFor(picker, AlbumGridAdapter.class, 4);

		// the friend list can't be had: a message, the albums stay, and Back leaves the screen
		Session.getActiveSession().close();
		((GridView) picker.findViewById(R.id.gridview_photos)).performItemClick(null, 1, 0);
		waitUntil(() -> dialogMessage(picker) != null);
		assertEquals(picker.getString(R.string.internet_connection_error), dialogMessage(picker));
		assertEquals(albums, grid(picker));
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
	}
}
