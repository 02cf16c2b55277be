/*
 * Base class for the design screen tests. It empties the cart and the clipboard before each test
 * and resets the coasters type after. Its helpers start the shop from a host's photos, build touch
 * gestures with rising timestamps, find the dialog that shows, and pass activity results on as the
 * system would. startWithPhotos sets router, so a test can later hand it the design screen's
 * result.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import print.io.view.TouchImageView;

import unnamed.CartItemClipboard;

/** Helpers of the customize and sticker book tests: a design started from a host's photos, touches, dialogs. */
abstract class DesignTestCase extends ShopTestCase {

	/**
	 * A shared event clock. Each gesture moves it on by a second, so no two gestures share a down
	 * time.
	 */
	private static long clock = 1000;

	/** The SDK's router, which opens the cart when a design screen answers RESULT_OK. */
	PIOActivity router;

	@Before
	public void emptyCart() {
		PIO.getShoppingCart(app).removeAllItems();
		// A clipboard item left by an earlier test would otherwise carry into this one, since the
		// field is static.
		CartItemClipboard.clipboardItem = null;
	}

	@After
	public void plainCoasters() {
		PIO.setCoastersType(-1);
	}

	/** A picture the replacement server serves. */
	static String image(String name) {
		return PIO.getApiUrl() + "img/" + name + ".png";
	}

	/** A host that turns photo sources off and hands over its photos opens the design screen straight away. */
	<T extends Activity> T startWithPhotos(Class<T> screen, int productId, String sku, String... photos) throws Exception {
		// These settings skip product details and photo sources, so the router goes straight on to
		// the design screen with the given photos.
		PIO.setProductIdFromApp(productId);
		PIO.setProductSkuFromApp(sku);
		PIO.setSkipProductDetails(true);
		PIO.setPhotosourcesDisabled(true);
		PIO.setImageUris(new ArrayList<String>(Arrays.asList(photos)));
		PIO.start(hostActivity(), null);
		router = openNext(PIOActivity.class);
		return openNext(screen);
	}

	/** A finger going down at one point, moving and lifting at another (raw screen coordinates). */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = clock += 1000;
		touch(v, t, t, MotionEvent.ACTION_DOWN, x0, y0);
		// A middle move, offset slightly from the halfway point, comes before the final position.
		// All events share the down time t.
		touch(v, t, t + 10, MotionEvent.ACTION_MOVE, x0 + 1, y0 + (y1 - y0) / 2 + 5);
		touch(v, t, t + 20, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, t, t + 30, MotionEvent.ACTION_UP, x1, y1);
	}

	static void doubleTap(View v, float x, float y) {
		long t = clock += 1000;
		touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(v, t, t + 20, MotionEvent.ACTION_UP, x, y);
		// The second tap goes down 100 ms after the first, within the usual double-tap window.
		touch(v, t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y);
		touch(v, t + 100, t + 120, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(View v, long down, long t, int action, float x, float y) {
		// Meta state is 0. The event is recycled after dispatch because obtain takes it from a
		// pool.
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** In the crop dialog that shows, drags the photo to the right and leaves with the button. */
	static void moveInEditor(int button) throws Exception {
		Dialog editor = dialog();
		TouchImageView photo = (TouchImageView) editor.findViewById(R.id.touch_image_view);
		// The photo view needs a size from layout before the drag can start at its centre.
		waitUntil(() -> photo.getWidth() > 0);
		settle();
		drag(photo, photo.getWidth() / 2f, photo.getHeight() / 2f, photo.getWidth() / 2f + 40, photo.getHeight() / 2f + 1);
		// The matrix is copied so the comparison after the click is against the values as they
		// were shown, not against a matrix that may keep changing.
		Matrix shown = new Matrix(photo.getImageMatrix());
		editor.findViewById(button).performClick();
		settle();
		// leaving the editor keeps the photo where the editor shows it
		assertEquals(shown, photo.getImageMatrix());
	}

	/** The dialog on top, once one shows. */
	static Dialog dialog() throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText() throws Exception {
		return ((TextView) dialog().findViewById(R.id.textview_message)).getText().toString();
	}

	/** Passes a screen's result to the one that started it, as the system does when it finishes. */
	static void returnResult(Activity from, Activity to) {
		// The result code and intent come from the finishing screen's shadow, and the request
		// intent is the one that started it.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
