/*
 * Shared helpers of the browsing tests on top of ShopTestCase. openHome runs the real start path,
 * PIO.start and then the router, and builds the featured screen from the intent the router
 * started. It keeps that controller in home for later pause and resume, which relisted uses to
 * hand a choice back to home. The other helpers wait for or read lists and dialogs, and fail with
 * an AssertionError that names what was missing.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;

/** Helpers of the browsing tests: the home screen, taps on what is shown, lists and dialogs. */
abstract class BrowseTestCase extends ShopTestCase {

	/** Waits for the featured screen's list and returns its adapter. */
	static ListAdapter products(final ActivityFeaturedProducts screen, int id) throws Exception {
		final ListView list = (ListView) screen.findViewById(id);
		// Waits for at least one row, not just for an adapter, so callers never read an empty
		// list.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list.getAdapter();
	}

	/** The home screen as the router opens it, kept with its controller so that it can be paused and resumed. */
	ActivityController<ActivityFeaturedProducts> home;

	ActivityFeaturedProducts openHome() throws Exception {
		// Empties the cart, so a cart left by an earlier test does not change the home screen.
		PIO.getShoppingCart(app).getItems().clear();
		PIO.start(hostActivity(), null);
		openNext(PIOActivity.class);
		Intent intent = nextStarted();
		assertEquals(ActivityFeaturedProducts.class.getName(), intent.getComponent().getClassName());
		// Built by hand from the router's intent instead of with openNext, so the controller is
		// kept for pause and resume.
		home = Robolectric.buildActivity(ActivityFeaturedProducts.class, intent).setup();
		products(home.get(), R.id.listview_product);
		return home.get();
	}

	/** Taps the list row whose product, country or currency has the name. */
	static void tapRow(AdapterView<?> list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows hold a Product, a Country or a Currency; any other item type ends in a
			// ClassCastException.
			String shown = item instanceof Product ? ((Product) item).getName() : item instanceof Country ? ((Country) item)
					.getName() : ((Currency) item).getName();
			if (name.equals(shown)) {
				// Passes no view and uses the position as id, which is all the list's item-click
				// listener gets here.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Product) adapter.getItem(i)).getName());
		}
		return names;
	}

	/** The home list once it was rebuilt after the shopper came back from a choice. */
	ListAdapter relisted(Intent pick, Activity choice) throws Exception {
		final AdapterView<?> list = (AdapterView<?>) home.get().findViewById(R.id.listview_product);
		final Object before = list.getAdapter();
		// Pausing, delivering the result and resuming repeats a return from the choice screen; the
		// wait compares adapter identity, since the rebuilt list may have the same count.
		home.pause();
		shadowOf(home.get()).receiveResult(pick, shadowOf(choice).getResultCode(), null);
		home.resume();
		waitUntil(() -> list.getAdapter() != before);
		return (ListAdapter) list.getAdapter();
	}

	static String priceShown(ListAdapter adapter, int position) {
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.textview_product_price)).getText().toString();
	}

	/** The dialog the screen shows under the tag. */
	static DialogFragment dialog(ActivitySideMenu screen, String tag) throws Exception {
		// settle first lets a pending fragment transaction finish, so a dialog that was just shown
		// can be found by its tag.
		settle();
		DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("no dialog " + tag, dialog);
		return dialog;
	}

	static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return texts;
	}
}
