/*
 * Robolectric tests of browsing rules: the start-up locale, cart expiry, the title price, the
 * retry after a failed load, the exit back to the host, and the photo account rows. They build on
 * BrowseTestCase's openHome and list helpers and on the shop reached through PIO's API URL. Every
 * test changes static state of PIO, ActivitySideMenu and the saved preferences, which the next
 * test also sees, so several tests put things back in finally blocks or at their end.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import print.io.beans.CallbackInfo;
import print.io.beans.CustomizeProduct;
import print.io.beans.cart.CartItem;

import unnamed.AppUtils;
import unnamed.LoadingDialog;
import unnamed.RestRequests;

/** The rules the browsing screens rest on: the start-up locale, cart expiry, the title price, the retry, exit to the host. */
public class BrowseRulesTest extends BrowseTestCase {

	/** The home screen from a fresh start, with nothing cached. */
	ActivityFeaturedProducts freshHome() throws Exception {
		// Clears the request cache and both static product lists, so prices are loaded again under
		// the locale the test just set.
		RestRequests.clearCache();
		ActivitySideMenu.fetchedProducts = null;
		ActivitySideMenu.cachedProducts = null;
		return openHome();
	}

	static String price(ActivityFeaturedProducts screen) throws Exception {
		return priceShown(products(screen, R.id.listview_product), 0);
	}

	static String shippingTo(ActivityFeaturedProducts screen) {
		return ((TextView) screen.findViewById(R.id.textview_country_drop_down)).getText().toString();
	}

	@Test
	public void fixedLocaleComesFromTheHostOrElseFromTheShop() throws Exception {
		// With both switches off the locale is fixed; the finally block turns them back on and
		// restores the default locale for later tests.
		PIO.setChangeableCountry(false);
		PIO.setChangeableCurrency(false);
		Locale locale = Locale.getDefault();
		try {
			PIO.setCountryCode("GB");
			PIO.setCurrencyCode("GBP");
			ActivityFeaturedProducts screen = freshHome();
			assertEquals("Starting at £0.23", price(screen));
			assertEquals("SHIPPING TO UNITED KINGDOM", shippingTo(screen));

			// no codes from the host and nothing saved: the shop places the shopper by language region
			AppUtils.getPrefs(app).edit().clear().commit();
			PIO.setCountryCode(null);
			PIO.setCurrencyCode(null);
			// Only the region of this default locale is left to go by; the test expects AUD prices
			// and AUD as the current currency afterwards.
			Locale.setDefault(new Locale("en", "AU"));
			screen = freshHome();
			assertEquals("Starting at A$0.43", price(screen));
			assertEquals("SHIPPING TO AUSTRALIA", shippingTo(screen));
			assertEquals("AUD", PIO.getCurrencyCode());
		} finally {
			Locale.setDefault(locale);
			PIO.setChangeableCountry(true);
			PIO.setChangeableCurrency(true);
		}
	}

	@Test
	public void cartExpiresAfterThirtyDays() throws Exception {
		// An array cell lets the anonymous callback store the count that the test reads; -1 means
		// the callback was never called.
		final int[] reported = { -1 };
		PIOCallback host = new PIOCallback() {
			@Override
			public void onCartChange(int count) {
				reported[0] = count;
			}

			@Override
			public void onOrderComplete(CallbackInfo info) {
			}
		};
		openHome();
		PIO.getShoppingCart(app).getItems().add(new CartItem(PublicConstants.ProductIds.PHONE_CASES, "Phone Cases", null, 1,
				34.99, new ArrayList<CustomizeProduct>(), null, null, 0, 0, 0));
		PIO.saveShoppingCart(app);
		PIO.start(hostActivity(), host);
		// One day in milliseconds as a long, so 31 * day (2,678,400,000) is worked out in long
		// arithmetic and does not wrap past the int limit.
		long day = 24 * 60 * 60 * 1000L;
		long now = Calendar.getInstance().getTimeInMillis();

		// A change date backdated by 29 days keeps the item; the pause and resume give the screen
		// its chance to check the date again.
		AppUtils.getPrefs(app).edit().putLong("cart_change_date", now - 29 * day).commit();
		home.pause().resume();
		assertEquals(1, PIO.getNumberOfItemsInShoppingCart(app));
		assertEquals("1", ((TextView) home.get().findViewById(R.id.textview_overlay_num_items)).getText().toString());

		// At 31 days the cart is expected to be emptied, the host told the new count 0 and the
		// badge hidden; settle lets the work started by resume finish.
		AppUtils.getPrefs(app).edit().putLong("cart_change_date", now - 31 * day).commit();
		home.pause().resume();
		settle();
		assertEquals(0, PIO.getNumberOfItemsInShoppingCart(app));
		assertEquals(0, reported[0]);
		assertFalse(home.get().findViewById(R.id.textview_overlay_num_items).isShown());
	}

	@Test
	public void titlePriceKeepsEveryDigit() throws Exception {
		ActivityFeaturedProducts screen = openHome();
		// Gives the screen its own TextView as title, so the text that setTitleText writes can be
		// read back.
		screen.titleView = new TextView(screen);
		screen.setTitleText("$34.99");
		assertEquals("$34.99", screen.titleView.getText().toString());
		screen.setTitleText("$1,234,567.00");
		// A long price is expected to break after the currency sign and lose its grouping commas
		// while keeping every digit and the cents.
		assertEquals("$\n1234567.00", screen.titleView.getText().toString());
	}

	@Test
	public void retryAfterAFailedLoadFillsTheList() throws Exception {
		openHome();
		String apiUrl = PIO.getApiUrl();
		ActivitySideMenu.fetchedProducts = null;
		ActivitySideMenu.cachedProducts = null;
		// Port 1 on the loopback address is expected to refuse the connection, so the first load
		// fails and the retry dialog shows.
		PIO.setApiUrl("http://127.0.0.1:1/api/");
		ActivityController<ActivityFeaturedProducts> screen = Robolectric.buildActivity(ActivityFeaturedProducts.class,
				new Intent(app, ActivityFeaturedProducts.class)).setup();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_try_again) != null);
		Dialog retry = ShadowDialog.getLatestDialog();

		// The working URL is set again before the tap so the retry reaches the shop; failed holds
		// the old activity instance so the wait can notice a new one.
		PIO.setApiUrl(apiUrl);
		final Object failed = screen.get();
		retry.findViewById(R.id.button_try_again).performClick();
		// Waits until the controller holds a different activity, which is how the retried screen
		// shows up here.
		waitUntil(() -> screen.get() != failed);
		ListAdapter list = products(screen.get(), R.id.listview_product);
		assertEquals(ActivitySideMenu.fetchedProducts.size(), list.getCount());
		settle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("progress left on screen", d instanceof LoadingDialog && d.isShowing());
		}
	}

	@Test
	public void aFirstStartWithTheShopOutOfReachOffersARetry() throws Exception {
		// Cleared preferences and no host codes mean no locale is known yet; the retry dialog must
		// still appear when the shop cannot be reached.
		AppUtils.getPrefs(app).edit().clear().commit();
		PIO.setCountryCode(null);
		PIO.setCurrencyCode(null);
		PIO.setApiUrl("http://127.0.0.1:1/api/");
		Robolectric.buildActivity(ActivityFeaturedProducts.class, new Intent(app, ActivityFeaturedProducts.class)).setup();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_try_again) != null);
	}

	@Test
	public void exitReturnsToTheHostActivityWithTheCart() throws Exception {
		// The host activity is in the test app's own package, so the exit intent can be checked by
		// component name.
		PIO.setHostAppActivity(app.getPackageName() + ".host.MainActivity");
		PIO.getSideMenuButtonsTop().add(PIO.SideMenuButton.EXIT_BUTTON);
		ActivityFeaturedProducts screen = openHome();
		PIO.getShoppingCart(app).getItems().add(new CartItem(PublicConstants.ProductIds.MUGS, "Mugs", null, 1, 14.99,
				new ArrayList<CustomizeProduct>(), null, null, 0, 0, 0));
		screen.findViewById(R.id.imageview_menu).performClick();
		click(screen.getSlidingMenu(), screen.getString(R.string.exit_shop));
		Intent host = nextStarted();
		assertEquals(app.getPackageName(), host.getComponent().getPackageName());
		assertEquals(app.getPackageName() + ".host.MainActivity", host.getComponent().getClassName());
		// The host gets the cart's item names in the ShoppingCartItems extra; the cart is emptied
		// at the end for the next test.
		assertEquals(Arrays.asList("Mugs"), host.getStringArrayListExtra("ShoppingCartItems"));
		PIO.getShoppingCart(app).getItems().clear();
	}

	@Test
	public void photoAccountRowsListOnlySourcesWithAnAccount() throws Exception {
		// Of these three sources only FLICKR is expected to need an account, so row one holds one
		// login entry and row two stays hidden.
		PIO.setPhotoSources(Arrays.asList(PIO.PhotoSource.PHONE, PIO.PhotoSource.PRESELECTED, PIO.PhotoSource.FLICKR));
		ActivityFeaturedProducts screen = openHome();
		LinearLayout row = (LinearLayout) screen.findViewById(R.id.layout_row_1);
		TextView flickr = (TextView) row.getChildAt(0);
		assertEquals(screen.getString(R.string.login), flickr.getText().toString());
		assertNotNull(flickr.getCompoundDrawables()[0]);
		assertEquals("", ((TextView) row.getChildAt(3)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.layout_row_2).getVisibility());
	}
}
