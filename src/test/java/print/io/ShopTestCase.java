/*
 * Common base for the SDK's Robolectric tests: the shop server is started once and its address is
 * given to the SDK. Before each test, setUpShop puts back the static fields of PIO,
 * ActivitySideMenu and CartItemClipboard as they were first seen. It also signs the package,
 * clears cached REST answers and sets a plain host configuration, which subclasses then adjust in
 * their own @Before methods. The helpers move the app forward: open builds started activities,
 * waitUntil and settle run the main looper while background requests answer, and find and click
 * act on shown views by their text.
 */
package print.io;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shopserver.ShopServer;
import unnamed.CartItemClipboard;
import unnamed.RestRequests;

/**
 * Base of the tests that run the SDK against the replacement shop server: the server runs on
 * 127.0.0.1 for the whole test run, and each test starts from a host's plain setup.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	/**
	 * Address the shop server answered with, kept static so the server is started only in the
	 * first test.
	 */
	private static String apiUrl;

	/** The SDK's static state as a fresh process has it; each test starts from it. */
	private static final Map<Field, Object> FRESH_STATE = new HashMap<Field, Object>();

	protected Application app;

	@Before
	public void setUpShop() throws Exception {
		if (apiUrl == null) {
			apiUrl = ShopServer.start(0);
		}
		app = RuntimeEnvironment.getApplication();
		// The reset comes first so the setters below apply on top of fresh values rather than
		// being undone.
		resetStaticState(PIO.class, ActivitySideMenu.class, CartItemClipboard.class);
		// an installed app is signed; Robolectric's package has no signature of its own
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("00") };
		// Without this, cached REST answers from an earlier test would be served to this one.
		RestRequests.clearCache();
		// Test mode, the local server, US with dollars, the default side menu, and only the phone
		// and preselected photo sources; no product, screen or image list is passed from the host.
		PIO.setLiveApplication(false);
		PIO.setRecipeID("test-recipe");
		PIO.setApiUrl(apiUrl);
		PIO.setCountryCode("US");
		PIO.setCurrencyCode("USD");
		PIO.setSideMenuEnabled(true);
		PIO.setDefaultSideMenuButtonsTop();
		PIO.setDefaultSideMenuInfoButtons();
		PIO.setPhotoSources(Arrays.asList(PIO.PhotoSource.PHONE, PIO.PhotoSource.PRESELECTED));
		PIO.setPhotosourcesDisabled(false);
		PIO.setImageUris(null);
		PIO.setSkipProductDetails(false);
		PIO.setProductIdFromApp(-1);
		PIO.setProductSkuFromApp("");
		PIO.setJumpToScreen(-1, 0);
		PIO.setStepByStep(false);
		PIO.setSplashScreenEnabled(false);
		PIO.setSupportEmail("support@example.com");
	}

	/**
	 * The first call records each static non-final field's value, and every later call sets that
	 * value back; final statics are skipped because Field.set cannot change them. Values are kept
	 * by reference, so an object changed in place keeps its changes and only reassigned fields go
	 * back.
	 */
	private static void resetStaticState(Class<?>... types) throws Exception {
		for (Class<?> type : types) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
					field.setAccessible(true);
					if (!FRESH_STATE.containsKey(field)) {
						FRESH_STATE.put(field, field.get(null));
					}
					field.set(null, FRESH_STATE.get(field));
				}
			}
		}
	}

	/** A plain activity of the host app, to start the SDK from. */
	protected static Activity hostActivity() {
		// setup takes the activity through create, start and resume, so the SDK can be started
		// from it.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Clicks the shown view with the text, as a finger would. */
	protected static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("nothing shows " + text, v);
		v.performClick();
	}

	/** The shown text view with the text, or null. */
	protected static View find(View v, String text) {
		// Searches depth-first in child order. A match must also be shown, so a hidden view with
		// the same text is passed over. contentEquals compares the text as characters, so styled
		// text matches too.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, letting background requests answer. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls for at most 60 seconds. Each round runs what the main looper has queued, so
		// callbacks posted from worker threads take effect, then checks the condition and sleeps
		// 20 ms. An exception from the condition ends the wait at once.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Lets pending background work and posted UI work run for a short while. */
	protected static void settle() throws Exception {
		// Ten rounds of run-then-sleep give background threads about 200 ms; the last idle runs
		// whatever they posted during the final sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent of the next activity that anything started, or null. */
	protected Intent nextStarted() {
		// Robolectric removes the intent it returns, so each call gives the next started activity
		// only once.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Creates and resumes the next started activity, as the system would, and checks its type. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T openNext(Class<T> expected) throws Exception {
		Intent intent = nextStarted();
		assertNotNull("no activity was started", intent);
		// If a different activity started than the one expected, the test fails with both class
		// names.
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + " instead of " + expected.getName());
		}
		return open(expected, intent);
	}

	/** Creates and resumes an activity for the intent. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		// setup runs create through resume and makes the activity visible; settle then lets its
		// first requests answer.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller.get();
	}
}
