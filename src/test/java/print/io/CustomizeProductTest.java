/*
 * Robolectric tests drive the product design screen from start to cart: each test opens the screen
 * with bundled photos through startDesign, which stores the activity and its design view in shared
 * fields that every slot helper reads. The helpers map a slot's rectangle to window coordinates,
 * so drags and taps land on the slot's centre. Tests then move through the layout grid, wall
 * preview, cart, case colour screen and crop dialog, and check the cart item written on save.
 * startDesign, or a reassignment of cp and canvas, must come before any slot helper, since those
 * helpers read both fields.
 */
package print.io;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import print.io.beans.CaseStyle;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.cart.CartItem;
import print.io.superactivities.SuperActivityCustomizeProduct.PhotoViewHolder;
import print.io.view.CustomizeProductView;

import unnamed.ColorPickerDialog;

public class CustomizeProductTest extends DesignTestCase {

	/**
	 * Set by startDesign and by tests that reopen the screen; the slot helpers always read these
	 * two fields, so they must refer to the screen currently being tested.
	 */
	private ActivityCustomizeProduct cp;
	private CustomizeProductView canvas;

	/**
	 * Waits until there is one thumbnail holder per photo and then settles, so the strip and the
	 * design view exist before any drag or click.
	 */
	private void startDesign(int productId, String sku, String... photos) throws Exception {
		cp = startWithPhotos(ActivityCustomizeProduct.class, productId, sku, photos);
		canvas = (CustomizeProductView) cp.findViewById(R.id.customize_product_view);
		waitUntil(() -> cp.getImageViews().size() == photos.length);
		settle();
	}

	/**
	 * Reads the design anew on each call, so after a layout change the list has the new slot
	 * count.
	 */
	private ArrayList<CustomizeProductSubimage> slots() {
		return canvas.getCustomizeProduct().getSubimages();
	}

	/** The centre of slot i on the screen. */
	private float[] slot(int i) {
		int[] at = new int[2];
		canvas.getLocationInWindow(at);
		CustomizeProductSubimage s = slots().get(i);
		float scale = canvas.getCustomizeProduct().getGlobalScale();
		// The slot's centre in design units is scaled by the global scale, then offset by the
		// view's window position; for example, a view at (10, 100), a slot spanning 0 to 200
		// across and 0 to 100 down, and scale 1.5 give (160, 175).
		return new float[] { at[0] + (s.left + s.right) / 2f * scale, at[1] + (s.top + s.bottom) / 2f * scale };
	}

	private void dragSlot(int from, int to) {
		float[] a = slot(from), b = slot(to);
		drag(canvas, a[0], a[1], b[0], b[1]);
	}

	private void dragPhoto(int photo, int to) {
		View thumb = cp.getImageViews().get(photo).image;
		int[] at = new int[2];
		thumb.getLocationInWindow(at);
		float[] b = slot(to);
		// The drag starts 5 pixels inside the thumbnail's top-left corner, so it begins on the
		// thumbnail rather than on its edge, and it ends on the target slot's centre.
		drag(thumb, at[0] + 5, at[1] + 5, b[0], b[1]);
	}

	private int photoIn(int slot) {
		// photoData is read without a check, so a null there throws; call this only for filled
		// slots.
		return slots().get(slot).photoData.getId();
	}

	@Test
	public void printDesignIsLaidOutAndAddedToCart() throws Exception {
		// Three photos start on a single-slot design; the wait below passes once that slot has
		// been filled.
		startDesign(PublicConstants.ProductIds.CANVAS_WRAPS, "SKU-43-0-0-0", image("product_43"), image("product_41"), image("product_42"));
		// one slot: the photos arrange themselves
		waitUntil(() -> canvas.allSubimagesFilled());

		// another layout: four slots, the shopper lets them be arranged
		cp.findViewById(R.id.textview_layout).performClick();
		GridView layouts = (GridView) cp.findViewById(R.id.gridview_product_options);
		waitUntil(() -> layouts.getAdapter() != null && layouts.getAdapter().getCount() == 3);
		// Picks the third of the three layouts, which the next assertion pins as the four-slot
		// one.
		layouts.performItemClick(null, 2, 2);
		assertEquals(4, slots().size());
		assertEquals(View.VISIBLE, cp.findViewById(R.id.layout_auto_arrange).getVisibility());
		settle();
		// A width above zero shows that the "arrange myself" choice was actually laid out after
		// settling, not just added.
		assertTrue(find(cp.getWindow().getDecorView(), cp.getString(R.string.arrange_myself)).getWidth() > 0);
		click(cp.getWindow().getDecorView(), cp.getString(R.string.auto_arrange));
		assertTrue(canvas.allSubimagesFilled());

		// the design as it looks now, hung on a wall
		click(cp.getWindow().getDecorView(), cp.getString(R.string.tab_options));
		click(cp.getWindow().getDecorView(), cp.getString(R.string.preview_on_wall));
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		ActivityPreviewOnWall wall = openNext(ActivityPreviewOnWall.class);
		Bitmap shown = ((BitmapDrawable) ((ImageView) wall.findViewById(R.id.imageview_design)).getDrawable()).getBitmap();
		// The wall preview receives the design at the design view's own width.
		assertEquals(canvas.getWidth(), shown.getWidth());

		// a slot dragged off the canvas is cleared, and the order waits for it
		float[] out = slot(3);
		// The drag ends 2000 pixels below slot 3's centre, far outside the design, which empties
		// slot 0.
		drag(canvas, slot(0)[0], slot(0)[1], out[0], out[1] + 2000);
		assertNull(slots().get(0).bitmap);
		cp.findViewById(R.id.textview_save_to_cart).performClick();
		// With a slot still empty, saving shows the complete-design message and leaves the screen
		// open.
		assertEquals(cp.getString(R.string.complete_design), dialogText());
		dialog().dismiss();
		assertFalse(cp.isFinishing());

		// a photo dragged from the strip fills it; slot to slot swaps
		dragPhoto(1, 0);
		assertEquals(cp.getImageViews().get(1).photo.getId(), photoIn(0));
		// Slot 0 has just been filled from thumbnail 1; the ids in slots 1 and 2 are taken before
		// the drag so that the swap can be checked both ways.
		int second = photoIn(1), third = photoIn(2);
		dragSlot(1, 2);
		assertEquals(third, photoIn(1));
		assertEquals(second, photoIn(2));
		// the strip ticks the photos in use
		settle();
		// Every slot is filled at this point, so photoData is never null here; a thumbnail's tick
		// must be visible exactly when some slot holds its photo.
		for (PhotoViewHolder h : cp.getImageViews()) {
			boolean used = false;
			for (CustomizeProductSubimage s : slots()) {
				used |= s.photoData.getId() == h.photo.getId();
			}
			assertEquals(used, h.checkIcon.getVisibility() == View.VISIBLE);
		}

		cp.findViewById(R.id.textview_save_to_cart).performClick();
		waitUntil(() -> cp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cp).getResultCode());
		CartItem item = PIO.getShoppingCart(cp).getItems().get(0);
		assertEquals(PublicConstants.ProductIds.CANVAS_WRAPS, item.getProductId());
		assertEquals(4, item.getCustomizeProducts().get(0).getSubimages().size());
		for (CustomizeProductSubimage s : item.getCustomizeProducts().get(0).getSubimages()) {
			assertNotNull(s.photoData);
		}
		assertTrue(new File(item.getProductImage()).isFile());
		assertEquals("SKU-43-0-0-0", item.getProductVariant().getSku());
		// The item's price must equal its variant's price, within a tolerance of 0.001.
		assertEquals(item.getProductVariant().getPriceInfo().getPrice(), item.getPrice(), 0.001);
		assertTrue(item.getPrice() > 0);

		// Hands the design screen's result back to the router, which is expected to open the cart
		// next.
		returnResult(cp, router);
		openNext(ActivityShoppingCart.class);
	}

	@Test
	public void cartItemIsEditedInPlaceKeepingItsQuantity() throws Exception {
		startDesign(PublicConstants.ProductIds.CANVAS_WRAPS, "SKU-43-0-0-0", image("product_43"), image("product_41"));
		waitUntil(() -> canvas.allSubimagesFilled());
		cp.findViewById(R.id.textview_save_to_cart).performClick();
		waitUntil(() -> cp.isFinishing());
		returnResult(cp, router);
		ActivityShoppingCart cart = openNext(ActivityShoppingCart.class);
		ListView rows = (ListView) cart.findViewById(R.id.listview_shopping_cart);
		// The list holds one cart row and a footer row.
		waitUntil(() -> rows.getChildCount() == 2); // the item and the footer
		// Two taps on plus raise the quantity from 1 to 3.
		rows.getChildAt(0).findViewById(R.id.button_plus).performClick();
		rows.getChildAt(0).findViewById(R.id.button_plus).performClick();
		CartItem original = PIO.getShoppingCart(cart).getItems().get(0);
		// A clone is appended as a second item, so a later save must replace the item at index 0
		// rather than add another one.
		PIO.getShoppingCart(cart).addItem(original.clone());
		assertEquals(3, original.getQuantity());

		// in a later session the host has photo sources on: more photos go back to picking
		PIO.setPhotosourcesDisabled(false);
		// Tapping the front of the row reopens the design screen for that item.
		rows.getChildAt(0).findViewById(R.id.layout_front).performClick();
		cp = openNext(ActivityCustomizeProduct.class);
		// With photo sources enabled, adding photos closes the design and starts the upload
		// screen, marked as adding more photos for the item at position 0.
		cp.findViewById(R.id.imageview_add).performClick();
		assertTrue(cp.isFinishing());
		Intent more = nextStarted();
		assertEquals(ActivityImageUpload.class.getName(), more.getComponent().getClassName());
		assertTrue(more.getBooleanExtra("add_more_photos", false));
		assertEquals(0, more.getIntExtra("cart_item_position", -1));

		rows.getChildAt(0).findViewById(R.id.layout_front).performClick();
		cp = openNext(ActivityCustomizeProduct.class);
		canvas = (CustomizeProductView) cp.findViewById(R.id.customize_product_view);
		waitUntil(() -> canvas.allSubimagesFilled());
		assertEquals(original.getSelectedPhotosNames().size(), cp.getImageViews().size());
		// coming back to the screen (after help or the wall) leaves the design as it is
		Instrumentation system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		system.callActivityOnPause(cp);
		system.callActivityOnResume(cp);
		settle();
		assertEquals(2, ((ViewGroup) cp.findViewById(R.id.linearlayout_photos)).getChildCount());

		// another photo in the slot, then the item is updated
		int before = photoIn(0);
		// Drags whichever thumbnail holds a photo other than slot 0's: thumbnail 1 if thumbnail 0
		// holds it, otherwise thumbnail 0.
		dragPhoto(cp.getImageViews().get(0).photo.getId() == before ? 1 : 0, 0);
		assertNotEquals(before, photoIn(0));
		cp.findViewById(R.id.textview_save_to_cart).performClick();
		waitUntil(() -> cp.isFinishing());
		ArrayList<CartItem> items = PIO.getShoppingCart(cp).getItems();
		// Saving replaced index 0 with a new object that keeps quantity 3 and carries the new
		// photo, while the clone at index 1 keeps the old one.
		assertEquals(2, items.size());
		assertNotSame(original, items.get(0));
		assertEquals(3, items.get(0).getQuantity());
		assertEquals(photoIn(0), items.get(0).getCustomizeProducts().get(0).getSubimages().get(0).photoData.getId());
		assertEquals(before, items.get(1).getCustomizeProducts().get(0).getSubimages().get(0).photoData.getId());
	}

	@Test
	public void phoneCaseGetsColourAndStyle() throws Exception {
		startDesign(PublicConstants.ProductIds.PHONE_CASES, "SKU-57-0-0", image("product_57"));
		waitUntil(() -> canvas.allSubimagesFilled());
		cp.findViewById(R.id.textview_options).performClick();
		click(cp.getWindow().getDecorView(), cp.getString(R.string.tool_background));
		ActivityCaseColorStyle colours = openNext(ActivityCaseColorStyle.class);
		// Waits for the colour screen's data before clicking its controls.
		waitUntil(() -> colours.dataLoaded);

		// a colour of one's own: instructions, then a drag on the picker
		colours.findViewById(R.id.image_view_plus_dummy).performClick();
		// The OK button closes the instructions dialog, after which the colour picker dialog
		// appears.
		dialog().findViewById(R.id.button_ok).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		View picker = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// The down and up events both sit at one twelfth of the width and one quarter of the
		// height of the picker, with the same timestamp.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 12f, picker.getHeight() / 4f, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, picker.getWidth() / 12f, picker.getHeight() / 4f, 0));
		// Picking a colour alone keeps the colour screen open; choosing the matte style is what
		// closes it.
		assertFalse(colours.isFinishing());
		colours.findViewById(R.id.textview_matte).performClick();
		assertTrue(colours.isFinishing());
		int picked = shadowOf(colours).getResultIntent().getIntExtra("selected_color", -2);
		// Only the colour's leaning is checked, with red above blue, not an exact value.
		assertTrue(Color.red(picked) > Color.blue(picked));

		returnResult(colours, cp);
		cp.findViewById(R.id.textview_save_to_cart).performClick();
		waitUntil(() -> cp.isFinishing());
		CartItem item = PIO.getShoppingCart(cp).getItems().get(0);
		assertEquals(picked, item.getSelectedColor());
		assertEquals(CaseStyle.CASE_MATTE.getCode(), item.getSelectedMaterialType());
		// The matte style changes the last field of the SKU from 0 to 1.
		assertEquals("SKU-57-0-1", item.getProductVariant().getSku());
	}

	@Test
	public void colourPickerDrawsAPlainRgbStartingColour() throws Exception {
		// The starting colour has no alpha byte; the test passes if the picker view draws into a
		// 200 by 200 bitmap without throwing.
		ColorPickerDialog picker = new ColorPickerDialog(hostActivity(), color -> {}, 0x336699);
		picker.show();
		View view = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anotherLayoutShowsItsBackgroundPicture() throws Exception {
		startDesign(PublicConstants.ProductIds.CANVAS_WRAPS, "SKU-43-0-0-0", image("product_43"));
		waitUntil(() -> canvas.allSubimagesFilled());
		cp.findViewById(R.id.textview_layout).performClick();
		GridView layouts = (GridView) cp.findViewById(R.id.gridview_product_options);
		waitUntil(() -> layouts.getAdapter() != null && layouts.getAdapter().getCount() == 3);
		layouts.performItemClick(null, 1, 1);
		// the empty top slot shows the template's white background, not the fill for no colour (-2)
		Bitmap shot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		// The sample point is the centre across and a quarter of the way down, which falls in the
		// top slot of this layout.
		int x = shot.getWidth() / 2, y = shot.getHeight() / 4;
		// Redraws until the sampled pixel is fully opaque, and only then compares it with white.
		waitUntil(() -> {
			canvas.draw(new Canvas(shot));
			return Color.alpha(shot.getPixel(x, y)) == 255;
		});
		assertEquals(Color.WHITE, shot.getPixel(x, y));
	}

	@Test
	public void cropIsSavedThroughEditDialog() throws Exception {
		startDesign(PublicConstants.ProductIds.CANVAS_WRAPS, "SKU-43-0-0-0", image("product_43"));
		waitUntil(() -> canvas.allSubimagesFilled());
		// Holds the nine values of slot 0's crop matrix before and after each edit.
		float[] before = new float[9], after = new float[9];
		slots().get(0).matrix.getValues(before);

		// cancelled: the slot keeps its crop
		recrop(R.id.button_cancel);
		slots().get(0).matrix.getValues(after);
		assertArrayEquals(before, after, 0.001f);

		// OK: the photo (wider than the square slot) sits further right in the slot
		recrop(R.id.button_ok);
		slots().get(0).matrix.getValues(after);
		// After OK the horizontal translation grows by more than one pixel while the scale stays
		// the same, so the crop moved the photo without zooming it.
		assertTrue(after[Matrix.MTRANS_X] > before[Matrix.MTRANS_X] + 1);
		assertEquals(before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.001f);
		assertNotNull(slots().get(0).bitmap);

		cp.findViewById(R.id.textview_save_to_cart).performClick();
		waitUntil(() -> cp.isFinishing());
		float[] saved = new float[9];
		PIO.getShoppingCart(cp).getItems().get(0).getCustomizeProducts().get(0).getSubimages().get(0).matrix.getValues(saved);
		// The saved cart item keeps the matrix from the accepted crop.
		assertArrayEquals(after, saved, 0.001f);
	}

	/** Double-taps slot 0 and moves its photo in the crop dialog. */
	private void recrop(int button) throws Exception {
		// Clears earlier dialogs so that the dialog found next is the new crop dialog, then
		// double-taps slot 0 and passes the button to press on to moveInEditor.
		ShadowDialog.reset();
		doubleTap(canvas, slot(0)[0], slot(0)[1]);
		moveInEditor(button);
	}
}
