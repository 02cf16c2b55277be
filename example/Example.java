/*
 * Starts a local shop server and a local photo service, gives their returned base URLs and the
 * rest of the host configuration to PIO, Instagram and Flickr, and only then builds the splash
 * activity. It follows the started intents from screen to screen until one has the product list,
 * waits for that list's adapter to be filled, and prints the country label and every product with
 * its price. Both services are stopped at the end, so a later test starts from new servers.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photoservices.PhotoServices;
import print.io.ActivitySplash;
import print.io.PIO;
import print.io.R;
import print.io.beans.Product;
import print.io.social.Flickr;
import print.io.social.Instagram;
import shopserver.ShopServer;

/**
 * The start of the shop as a host app makes it, under Robolectric: the replacement server, the
 * host's setup of PIO, the splash screen, and the screen it leads to with the products it lists.
 * Run: mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void start() throws Exception {
		String apiUrl = ShopServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		// an installed app is signed; Robolectric's package has no signature of its own
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("00") };

		// the host app's setup
		PIO.setLiveApplication(false);
		PIO.setRecipeID("example-recipe");
		PIO.setApiUrl(apiUrl);
		PIO.setSideMenuEnabled(true);
		PIO.setDefaultSideMenuButtonsTop();
		PIO.setDefaultSideMenuInfoButtons();
		PIO.setPhotoSources(Arrays.asList(PIO.PhotoSource.PHONE, PIO.PhotoSource.INSTAGRAM, PIO.PhotoSource.FLICKR));
		// the photo sources' replacement services, with the app's keys there
		String photoServices = PhotoServices.start(0);
		// Both photo sources share one service and are told apart only by the suffix added to its
		// base string.
		Instagram.setApiUrl(photoServices + "instagram");
		Flickr.setApiUrl(photoServices + "flickr");
		PIO.setInstagramClientId(PhotoServices.CLIENT_ID);
		PIO.setInstagramCallbackUri("example://instagram");
		PIO.setFlickrConsumerKey(PhotoServices.CLIENT_ID);
		PIO.setFlickrConsumerSecret(PhotoServices.CLIENT_SECRET);
		PIO.setSupportEmail("support@example.com");
		PIO.setHostAppActivity(Activity.class.getName());

		// the launcher screen starts the SDK, whose router opens the first screen
		Robolectric.buildActivity(ActivitySplash.class).setup();
		Activity screen = null;
		// Each pass runs the main looper's pending work so the next started intent is recorded,
		// then builds and sets up that activity; it stops at the first screen holding the product
		// list view, or after three screens.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			// asSubclass makes sure the named class really is an Activity before it is built, and
			// throws ClassCastException otherwise.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
			if (screen.findViewById(R.id.listview_product) != null) {
				break;
			}
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());

		ListView list = (ListView) screen.findViewById(R.id.listview_product);
		// The adapter is set only after an asynchronous load, so this loop waits up to 20 seconds,
		// idling the main looper every 20 ms so posted callbacks get to run.
		long end = System.currentTimeMillis() + 20000;
		while (list.getAdapter() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println(((TextView) screen.findViewById(R.id.textview_country_drop_down)).getText());
		ListAdapter products = list.getAdapter();
		// The null check covers a timeout that left no adapter; featured products get a "*" in a
		// four-character prefix so that names stay aligned.
		for (int i = 0; products != null && i < products.getCount(); i++) {
			Product p = (Product) products.getItem(i);
			System.out.println((p.isFeatured() ? "  * " : "    ") + p.getName() + "  "
					+ p.getPriceInfo().getFormattedPrice());
		}
		ShopServer.stop();
		PhotoServices.stop();
	}
}
