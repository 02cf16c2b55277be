/*
 * Robolectric tests of checkout: cart edits, addresses, coupons, shipment review, payment and
 * order completion, run against the shop at PIO's API URL. The @Before step empties the cart and
 * clears the coupon state, sets both payment stubs to unpaid, records the host callbacks into
 * completed and cartChanges, and saves the US country and currency as preferences. Each test then
 * builds a saved cart with cart(item(...)) and walks the screens with openNext, nextStarted and
 * the dialog helpers at the bottom. PIO's static state is shared by all tests, so whatever a test
 * sets is reset here or in @After.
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
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braintree.payments.CardPayments;
import com.paypal.android.sdk.payments.PayPalPayments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.CallbackInfo;
import print.io.beans.Country;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.ProductVariant;
import unnamed.AppUtils;
import unnamed.CartItemClipboard;

/**
 * The shopper's way from the cart to a placed order, against the replacement shop server. Prices
 * come from its catalogue: canvas wrap 49.99, phone case 34.99; US Standard shipping costs 4.99 for
 * a shipment's first item and 1.00 for each further one; PHOTO10 saves 10%.
 */
public class CheckoutTest extends ShopTestCase {

	/**
	 * Orders reported to the host callback; after a paid order a test expects exactly one entry,
	 * even after the completion screen is recreated.
	 */
	private final List<CallbackInfo> completed = new ArrayList<CallbackInfo>();
	/**
	 * Every cart count the host is told, in order.
	 */
	private final List<Integer> cartChanges = new ArrayList<Integer>();

	@Before
	public void shopperWithCountry() throws Exception {
		// Empties the cart, its discount and the coupon state, so each test starts with no items
		// and no coupon.
		PIO.getShoppingCart(app).removeAllItems();
		PIO.getShoppingCart(app).setDiscountAmount(0);
		PIO.setPromoCode(null);
		PIO.setCouponApplied(false);
		PIO.setPaymentOptions(PublicConstants.PaymentOptions.PAYMENT_OPTION_ALL);
		// The cart item clipboard is shared state too, and one test reads it.
		CartItemClipboard.clear(app);
		PayPalPayments.setPaid(false);
		CardPayments.setPaid(false);
		PIO.setPioCallback(new PIOCallback() {
			public void onCartChange(int count) {
				cartChanges.add(count);
			}

			public void onOrderComplete(CallbackInfo info) {
				completed.add(info);
			}
		});
		// the shop's first screen saved the country and currency before the shopper filled the cart
		JSONArray countries = new JSONObject(get("countries")).getJSONArray("Countries");
		Country us = null;
		// The loop has no bound other than finding US, so the countries list must contain it.
		for (int i = 0; us == null; i++) {
			us = countries.getJSONObject(i).getString("Code").equals("US") ? new Country(countries.getJSONObject(i)) : null;
		}
		// Stored under country and currency as their toString forms, as the shop's first screen
		// would have left them.
		AppUtils.getPrefs(app).edit().putString("country", us.toString()).putString("currency", us.getCurrency().toString()).commit();
	}

	@After
	public void unpaid() {
		PayPalPayments.setPaid(false);
		// Removes the callback, so later tests' carts do not write into this instance's lists.
		PIO.setPioCallback(null);
	}

	@Test
	public void addressAddedChosenAndReviewedWithServerShippingPrices() throws Exception {
		// Cart total: 2 × 49.99 for the canvas wraps plus 34.99 for the phone case gives 134.97.
		ActivityShoppingCart cart = cart(item(43, 0, 2), item(57, 0, 1));
		assertEquals("$134.97", text(cart, R.id.textview_price));
		cart.onClickCheckout(null);
		ActivityController<ActivityChooseShippingAddress> choose = controller(ActivityChooseShippingAddress.class, nextStarted());
		// no stored address: the form opens first, and an empty field stops the save
		Intent addIntent = shadowOf(choose.get()).getNextStartedActivityForResult().intent;
		// With no stored address the choose screen starts this form for a result; addIntent is
		// kept to deliver that result back later.
		ActivityAddAddress add = open(ActivityAddAddress.class, addIntent);
		// A save with every field empty is refused with the first-name message, and the form stays
		// open.
		add.onClickSave(null);
		assertEquals(add.getString(R.string.empty_first_name), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// the shop refuses a mistyped ZIP: nothing is kept; the corrected address is
		fillAddress(add, "9410");
		add.onClickSave(null);
		// Verification is asynchronous, so the test waits for the toast and then checks that
		// nothing was stored.
		waitUntil(() -> add.getString(R.string.address_not_verified).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertTrue(Address.loadAddresses(app).isEmpty());
		fillAddress(add, "94105");
		add.onClickSave(null);
		waitUntil(() -> add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Pause, result and resume repeat the return to the choose screen, so it loads the stored
		// addresses again.
		choose.pause();
		shadowOf(choose.get()).receiveResult(addIntent, Activity.RESULT_OK, null);
		choose.resume();
		ListView list = (ListView) choose.get().findViewById(R.id.listview_addresses);
		// Waits for a laid-out row as well as the count, since that row's view is read next.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 1 && list.getChildCount() == 1);
		assertEquals("San Francisco, CA 94105", text(list.getChildAt(0), R.id.textview_city_zip));

		list.getChildAt(0).findViewById(R.id.layout_front).performClick();
		ActivityShipmentReview review = openNext(ActivityShipmentReview.class);
		LinearLayout shipments = (LinearLayout) review.findViewById(R.id.shipment_review_container);
		// Two shipments: canvas wraps 4.99 + 1.00 for the second item = 5.99, phone case 4.99;
		// shipping is 10.98 and the total 134.97 + 10.98 = 145.95.
		waitUntil(() -> shipments.getChildCount() == 2);
		assertEquals("Ada Lovelace", text(review, R.id.textview_name));
		assertEquals("$5.99", text(shipments.getChildAt(0), R.id.textview_ship_cost_value));
		assertEquals("$4.99", text(shipments.getChildAt(1), R.id.textview_ship_cost_value));
		assertEquals("$10.98", text(review, R.id.textview_shipping_and_handling_price));
		assertEquals("$145.95", text(review, R.id.textview_order_total_price));
	}

	@Test
	public void storedAddressesAreEditedAndDeleted() throws Exception {
		// Two US addresses are stored; the edit form is expected to split the stored phone into
		// area number 212 and the rest.
		Address.saveAddresses(app, Arrays.asList(address("Ada", "94105"), address("Bob", "10001")));
		cart(item(57, 0, 1)).onClickCheckout(null);
		ActivityChooseShippingAddress choose = openNext(ActivityChooseShippingAddress.class);
		ListView list = (ListView) choose.findViewById(R.id.listview_addresses);
		waitUntil(() -> list.getChildCount() == 2);

		list.getChildAt(1).findViewById(R.id.layout_edit).performClick();
		ActivityAddAddress edit = openNext(ActivityAddAddress.class);
		assertEquals("Bob", ((EditText) edit.findViewById(R.id.edittext_first_name)).getText().toString());
		assertEquals("212", ((EditText) edit.findViewById(R.id.edittext_area_num)).getText().toString());
		((EditText) edit.findViewById(R.id.edittext_city)).setText("Albany");
		edit.onClickSave(null);
		waitUntil(() -> edit.isFinishing());
		// Editing keeps the address at index 1 and does not add a third one.
		assertEquals("Albany", Address.loadAddresses(app).get(1).getCity());
		assertEquals(2, Address.loadAddresses(app).size());

		// Deleting asks first; yes removes the first address and leaves only the second.
		list.getChildAt(0).findViewById(R.id.layout_delete).performClick();
		answer(choose, R.id.button_yes);
		List<Address> left = Address.loadAddresses(app);
		assertEquals(1, left.size());
		assertEquals("Bob", left.get(0).getFirstName());
	}

	@Test
	public void couponTheServerKnowsIsAppliedAndOneItDoesNotIsRefused() throws Exception {
		ActivityShoppingCart cart = cart(item(43, 0, 2), item(57, 0, 1));
		// Lower-case photo10 is accepted: 10% of 134.97 is 13.497, shown as 13.50, and 134.97 −
		// 13.50 = 121.47.
		applyCoupon(cart, "photo10");
		assertEquals(cart.getString(R.string.coupon_applied, "$13.50"), dialogMessage(cart));
		assertEquals("-$13.50", text(cart, R.id.textview_discount));
		assertEquals("$121.47", text(cart, R.id.textview_price));
		assertTrue(PIO.isCouponApplied());

		// Closes the first answer, so applyCoupon waits for the next dialog rather than reading
		// this one again.
		answer(cart, R.id.button_ok);
		// An unknown code also withdraws the earlier discount: the total goes back to 134.97 and
		// the discount line is hidden.
		applyCoupon(cart, "NOSUCHCODE");
		assertEquals(cart.getString(R.string.invalid_coupon), dialogMessage(cart));
		assertFalse(PIO.isCouponApplied());
		assertEquals("$134.97", text(cart, R.id.textview_price));
		assertEquals(View.GONE, cart.findViewById(R.id.textview_discount).getVisibility());
	}

	@Test
	public void paymentAnsweredUnpaidPlacesNoOrder() throws Exception {
		Address.saveAddresses(app, Arrays.asList(address("Ada", "94105")));
		// one shipment of one item: the review goes on to payment with shipping priced
		ActivityShipmentReview review = review(cart(item(57, 0, 1)));
		waitUntil(() -> review.isFinishing());
		ActivityPaymentMethod payment = openNext(ActivityPaymentMethod.class);
		// 34.99 for the phone case plus 4.99 shipping for a single item gives 39.98.
		assertEquals("$39.98", text(payment, R.id.textview_total));

		// Both payment stubs are unpaid, so each attempt is expected to end in the not-completed
		// toast: two toasts, no next screen, no host callback, and the cart kept.
		payment.onClickPayPal(null);
		payment.onClickCreditCard(null);
		settle();
		assertEquals(payment.getString(R.string.payment_not_completed), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(nextStarted());
		assertFalse(payment.isFinishing());
		assertTrue(completed.isEmpty());
		assertEquals(1, PIO.getShoppingCart(app).getItems().size());
	}

	@Test
	public void placeOrderWaitsForTheShippingPrices() throws Exception {
		Address.saveAddresses(app, Arrays.asList(address("Ada", "94105")));
		ActivityShoppingCart cart = cart(item(43, 0, 2), item(57, 0, 1));
		// the shop has taken the shipping request and not answered yet
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		try {
			// The socket has a backlog of 1 and is never accepted or read, so the shipping request
			// connects but gets no answer; Place Order while the prices are pending must start
			// nothing.
			ActivityShipmentReview review = review(cart, "http://127.0.0.1:" + silent.getLocalPort() + "/api/");
			review.onClickPlaceOrder(null);
			assertNull(nextStarted());
		} finally {
			// Closing the socket also ends the pending request once the test is done.
			silent.close();
		}
	}

	@Test
	public void paidOrderIsPlacedAndCompleted() throws Exception {
		Address.saveAddresses(app, Arrays.asList(address("Ada", "94105")));
		ActivityShoppingCart cart = cart(item(43, 0, 2), item(57, 0, 1));
		applyCoupon(cart, "PHOTO10");
		ActivityShipmentReview review = review(cart);
		waitUntil(() -> ((LinearLayout) review.findViewById(R.id.shipment_review_container)).getChildCount() == 2);
		review.onClickPlaceOrder(null);
		ActivityPaymentMethod payment = openNext(ActivityPaymentMethod.class);
		// 121.47 after the coupon plus 10.98 shipping gives 132.45.
		assertEquals("$132.45", text(payment, R.id.textview_total));

		// The PayPal stub now answers paid, so the order is placed and the completion screen
		// starts some time later, hence the wait.
		PayPalPayments.setPaid(true);
		payment.onClickPayPal(null);
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		ActivityController<ActivityOrderCompleted> done = controller(ActivityOrderCompleted.class, nextStarted());
		String number = text(done.get(), R.id.textview_order_number);
		// The order number is expected to be all digits and to match the order id the host
		// callback received.
		assertTrue(number.matches("\\d+"));

		assertEquals("$132.45", text(done.get(), R.id.textview_overall));
		assertEquals(1, completed.size());
		assertEquals("$132.45", completed.get(0).getTotalPrice());
		assertEquals(number, completed.get(0).getOrderId());
		assertEquals("94105", completed.get(0).getShippingInfo().getZip());
		// After the order both the in-memory cart and the saved cart are empty, and the coupon
		// flag is off.
		assertEquals(0, PIO.getShoppingCart(app).getItems().size());
		assertEquals(0, PIO.loadShoppingCart(app).getItems().size());
		assertFalse(PIO.isCouponApplied());

		// Recreating the completion screen must not report the order to the host a second time.
		done.recreate();
		settle();
		assertEquals(1, completed.size());
		done.get().onClickContinueShopping(null);
		assertEquals(ActivityFeaturedProducts.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void reviewRemovesTheShipmentsItemsWhateverTheirCartOrder() throws Exception {
		Address.saveAddresses(app, Arrays.asList(address("Ada", "94105")));
		// the canvas shipment lists its SKUs as canvas, acrylic, canvas: cart positions 0, 2, 1
		ActivityShipmentReview review = review(cart(item(43, 0, 1), item(107, 0, 1), item(43, 0, 1), item(57, 0, 1)));
		LinearLayout shipments = (LinearLayout) review.findViewById(R.id.shipment_review_container);
		waitUntil(() -> shipments.getChildCount() == 2);
		// Yes on the remove question drops all three of the shipment's items, in the shipment's
		// order rather than the cart's, so only product 57 stays.
		shipments.getChildAt(0).findViewById(R.id.button_remove_items).performClick();
		answer(review, R.id.button_yes);
		assertEquals(1, PIO.getShoppingCart(app).getItems().size());
		assertEquals(57, PIO.getShoppingCart(app).getItems().get(0).getProductId());
	}

	@Test
	public void anItemIsEditedInItsEditorAndMoreProductsAreAdded() throws Exception {
		ActivityShoppingCart cart = cart(item(43, 0, 2), item(57, 0, 1));
		ListView list = (ListView) cart.findViewById(R.id.listview_shopping_cart);
		// The second child is the phone case row; editing copies the item to CartItemClipboard and
		// starts the customize screen in edit mode with the item's position.
		list.getChildAt(1).findViewById(R.id.layout_edit).performClick();
		Intent edit = nextStarted();
		assertEquals(ActivityCustomizeProduct.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("cart_item_position", -1));
		assertTrue(edit.getBooleanExtra("com.picture.app.edit", false));
		assertEquals(57, CartItemClipboard.clipboardItem.getProductId());

		// The row after the items, the extra row that cart() counts, opens the product list and
		// closes the cart.
		list.getChildAt(2).performClick();
		assertEquals(ActivityFeaturedProducts.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(cart.isFinishing());
	}

	@Test
	public void anItemThatDoesNotShipToTheAddressIsNamedAndNotPaidFor() throws Exception {
		// A GB address for product 118: choosing it asks about switching country, and yes sets GB.
		Address.saveAddresses(app, Arrays.asList(new Address("Ada", "Lovelace", "1 Strand", "", "London", "", "GB",
				"WC2N 5HR", false, "20 5550100", "a@example.com")));
		ActivityShoppingCart cart = cart(item(118, 0, 1));
		cart.onClickCheckout(null);
		ActivityChooseShippingAddress choose = openNext(ActivityChooseShippingAddress.class);
		ListView list = (ListView) choose.findViewById(R.id.listview_addresses);
		waitUntil(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.layout_front).performClick();
		assertEquals(choose.getString(R.string.ship_to_different_country), dialogMessage(choose));
		answer(choose, R.id.button_yes);
		assertEquals("GB", PIO.getCountryCode());
		ActivityShipmentReview review = openNext(ActivityShipmentReview.class);
		waitUntil(() -> dialogMessage(review) != null);
		// The review names the item whose shipping cannot be priced by its cart name and does not
		// go on to payment; OK closes the review.
		assertEquals(review.getString(R.string.shipping_price_error, "Product 118"), dialogMessage(review));
		assertNull(nextStarted());
		answer(review, R.id.button_ok);
		assertTrue(review.isFinishing());
	}

	@Test
	public void removingAnItemAndChangingAQuantity() throws Exception {
		CartItem canvas = item(43, 0, 2);
		ActivityShoppingCart cart = cart(canvas, item(57, 0, 1));
		ListView list = (ListView) cart.findViewById(R.id.listview_shopping_cart);
		// Plus raises the canvas wraps to 3: 3 × 49.99 = 149.97, and the cart 149.97 + 34.99 =
		// 184.96, saved at once.
		list.getChildAt(0).findViewById(R.id.button_plus).performClick();
		settle();
		assertEquals("3", text(list.getChildAt(0), R.id.textview_shopping_cart_quantity));
		assertEquals("$149.97", text(list.getChildAt(0), R.id.textview_shopping_cart_price));
		assertEquals("$184.96", text(cart, R.id.textview_price));
		assertEquals(3, PIO.loadShoppingCart(app).getItems().get(0).getQuantity());

		// Minus at quantity 1 asks to remove the item; yes leaves one item and tells the host the
		// count 1.
		list.getChildAt(1).findViewById(R.id.button_minus).performClick();
		answer(cart, R.id.button_yes);
		assertEquals(1, PIO.loadShoppingCart(app).getItems().size());
		assertEquals(Arrays.asList(1), cartChanges);
		assertEquals("$149.97", text(cart, R.id.textview_price));

		// Deleting the last item also deletes its preview file and hides checkout; a checkout call
		// after that starts nothing.
		list.getChildAt(0).findViewById(R.id.layout_delete).performClick();
		answer(cart, R.id.button_yes);
		assertEquals(0, PIO.getShoppingCart(app).getItems().size());
		assertFalse(new File(canvas.getProductImage()).exists());
		assertEquals(View.GONE, cart.findViewById(R.id.button_checkout).getVisibility());
		cart.onClickCheckout(null);
		assertNull(nextStarted());
	}

	// ---- the shopper's steps

	/** The cart screen over a saved cart of these items. */
	private ActivityShoppingCart cart(CartItem... items) throws Exception {
		for (CartItem item : items) {
			PIO.getShoppingCart(app).addItem(item);
		}
		PIO.saveShoppingCart(app);
		ActivityShoppingCart cart = open(ActivityShoppingCart.class, new Intent(app, ActivityShoppingCart.class));
		ListView list = (ListView) cart.findViewById(R.id.listview_shopping_cart);
		// The list has one row more than there are items, and the wait also needs a row laid out
		// before a test reads children.
		waitUntil(() -> list.getCount() == items.length + 1 && list.getChildCount() > 0);
		return cart;
	}

	/** Checkout, then the first stored address. */
	private ActivityShipmentReview review(ActivityShoppingCart cart) throws Exception {
		return review(cart, PIO.getApiUrl());
	}

	/** Checkout, then the first stored address, reviewed with the shop at apiUrl. */
	private ActivityShipmentReview review(ActivityShoppingCart cart, String apiUrl) throws Exception {
		cart.onClickCheckout(null);
		ActivityChooseShippingAddress choose = openNext(ActivityChooseShippingAddress.class);
		ListView list = (ListView) choose.findViewById(R.id.listview_addresses);
		waitUntil(() -> list.getChildCount() > 0);
		// The URL is switched after the address list has loaded and before the tap, so the list
		// comes from the usual shop and the review from apiUrl.
		PIO.setApiUrl(apiUrl);
		list.getChildAt(0).findViewById(R.id.layout_front).performClick();
		return openNext(ActivityShipmentReview.class);
	}

	private void applyCoupon(ActivityShoppingCart cart, String code) throws Exception {
		cart.onClickPromoCode(null);
		((EditText) cart.findViewById(R.id.edittext_coupon)).setText(code);
		cart.onClickApplyCoupon(null);
		// Waits for the coupon's answer to show in a confirm or information dialog.
		waitUntil(() -> dialogMessage(cart) != null);
	}

	private static void fillAddress(ActivityAddAddress add, String zip) {
		// Values pair with ids by index; the state spinner is set separately.
		String[] fields = { "Ada", "Lovelace", "ada@example.com", zip, "San Francisco", "1 Market St", "415", "5550100" };
		int[] ids = { R.id.edittext_first_name, R.id.edittext_last_name, R.id.edittext_email, R.id.edittext_zip_code,
				R.id.edittext_city, R.id.edittext_address_1, R.id.edittext_area_num, R.id.edittext_telephone_num };
		for (int i = 0; i < ids.length; i++) {
			((EditText) add.findViewById(ids[i])).setText(fields[i]);
		}
		((android.widget.Spinner) add.findViewById(R.id.spinner_state)).setSelection(4); // California
	}

	private static Address address(String firstName, String zip) {
		// A stored US address; only the first name and ZIP differ between tests.
		return new Address(firstName, "Lovelace", "1 Market St", "", "New York", "NY", "US", zip, false,
				"212 5550100", "a@example.com");
	}

	/** A cart item as the customize screen leaves it: its photo in Pictures/<id>.jpg and a local preview. */
	private CartItem item(int productId, int variant, int quantity) throws Exception {
		// The price comes from the shop's variant list in USD, so the item costs what the shop
		// itself charges.
		JSONObject variants = new JSONObject(get("productvariants?productId=" + productId + "&currencyCode=USD"));
		ProductVariant v = new ProductVariant(variants.getJSONArray("ProductVariants").getJSONObject(variant));
		// The random part of the URI keeps the photos of different items apart.
		GenericPhoto photo = new GenericPhoto("file:///sdcard/DCIM/photo" + Math.random() + ".jpg", null, 800, 600, 0, 0);
		jpeg(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getId() + ".jpg"));
		File preview = new File(Constants.PREF_SAVED_IMAGES_PATH, productId + "_" + photo.getId() + ".png");
		jpeg(preview);
		CustomizeProduct page = new CustomizeProduct("1", 1000, 1000, null, null, null);
		CustomizeProductSubimage slot = new CustomizeProductSubimage(0, 0, 1000, 1000);
		slot.photoData = photo;
		page.getSubimages().add(slot);
		return new CartItem(productId, "Product " + productId, preview.getAbsolutePath(), quantity, v.getPriceInfo().getPrice(),
				new ArrayList<CustomizeProduct>(Arrays.asList(page)), null, v, -2, -1, 1);
	}

	// ---- helpers

	private static String get(String path) throws Exception {
		// Appends recipeId after & or ?, depending on whether the path already has a query.
		InputStream in = new URL(PIO.getApiUrl() + path + (path.contains("?") ? "&" : "?") + "recipeId=test-recipe").openStream();
		// The \A delimiter makes next() return the whole stream as one token.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	private static void jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A blank 40×30 image is enough to write a readable JPEG file.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The confirm or information dialog on screen, or null. */
	private static DialogFragment dialog(FragmentActivity activity) throws Exception {
		settle();
		// Only these two fragment tags are looked at, and only while added, so a dismissed dialog
		// counts as none.
		for (String tag : new String[] { "unnamed.ConfirmDialog", "unnamed.InformationDialog" }) {
			Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
			if (dialog != null && dialog.isAdded()) {
				return (DialogFragment) dialog;
			}
		}
		return null;
	}

	private static String dialogMessage(FragmentActivity activity) throws Exception {
		DialogFragment dialog = dialog(activity);
		return dialog == null ? null : text(dialog.getView(), R.id.textview_message);
	}

	/** Presses a button of the dialog on screen. */
	private static void answer(FragmentActivity activity, int buttonId) throws Exception {
		DialogFragment dialog = dialog(activity);
		assertNotNull("no dialog", dialog);
		dialog.getView().findViewById(buttonId).performClick();
		// settle lets the dismissal, and whatever the button started, finish before the next
		// check.
		settle();
	}
}
