/*
 * Charges the customer and places the order for the current cart. onCreate reads the shipping
 * details and the raw shipping quote from the intent, shows the address and the total, and shows
 * only the payment buttons whose bits PIO.getPaymentOptions sets. A PayPal or card tap charges at
 * most once, then placeOrder fetches the uploaded items from CartItemClipboard on a worker thread
 * and hands them to sendOrder on the UI thread. sendOrder gives each item a shipping option, wraps
 * the payment in JSON and posts the Order. Success opens ActivityOrderCompleted and finishes with
 * RESULT_OK; every failure goes through orderFailed, which allows another tap that reuses the same
 * payment.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braintree.payments.CardPayments;
import com.paypal.android.sdk.payments.PayPalPayments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.ShipInfo;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.OrderResult;
import print.io.beans.productvariants.Payment;
import print.io.beans.productvariants.ShipItem;
import print.io.beans.productvariants.ShippingPricesResponse;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.CartItemClipboard;
import unnamed.PriceFormatter;
import unnamed.RequestCallback;
import unnamed.RestRequests;

/**
 * Payment screen: the address from SHIP_INFO, the total (cart total with discount plus shipping)
 * and the payment methods PIO allows. Once paid, the order is placed once with the items the
 * checkout upload produced, each with its shipment's option, and the completed screen opens.
 */
public class ActivityPaymentMethod extends ActivitySideMenu {

	private ShipInfo shipInfo;
	/**
	 * The raw shipping quote JSON. It may be null, in which case every item keeps shipInfo's
	 * shipping option.
	 */
	private String shippingResponse;
	/**
	 * Worked out once in onCreate and charged as is by either payment method, so it matches the
	 * amount shown on screen.
	 */
	private double total;
	/** The payment method and its reference, kept once paid so a retry does not pay again. */
	private String paymentMethod;
	private String paymentReference;
	/**
	 * True from the moment an order starts until orderFailed clears it. On success the activity
	 * finishes instead, so a second send can't start during the upload wait or the request.
	 */
	private boolean placingOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_method);

		shipInfo = (ShipInfo) getIntent().getParcelableExtra("SHIP_INFO");
		shippingResponse = getIntent().getStringExtra("shipping_response");

		View addressLayout = findViewById(R.id.layout_included_address);
		addressLayout.findViewById(R.id.imageview_forward).setVisibility(View.GONE);
		addressLayout.findViewById(R.id.view_dummy_separator).setVisibility(View.GONE);
		addressLayout.findViewById(R.id.layout_edit).setVisibility(View.GONE);
		addressLayout.findViewById(R.id.layout_delete).setVisibility(View.GONE);
		((TextView) addressLayout.findViewById(R.id.textview_name)).setText(PriceFormatter.formatFullName(shipInfo.getFirstName(), shipInfo.getLastName()));
		((TextView) addressLayout.findViewById(R.id.textview_address)).setText(shipInfo.getAddress1());
		((TextView) addressLayout.findViewById(R.id.textview_city_zip)).setText(PriceFormatter.formatCityLine(shipInfo.getCity(), shipInfo.getState(), shipInfo.getZipCode()));
		((TextView) addressLayout.findViewById(R.id.textview_country)).setText(getCountry().getName());
		((TextView) addressLayout.findViewById(R.id.textview_shipping_number)).setText(shipInfo.getTelephoneNum());

		// For example, a cart total of 40.00 after discount plus 5.99 shipping gives 45.99,
		// formatted in the app's currency.
		total = getShoppingCart().getTotalWithDiscount() + shipInfo.getShippingPrice();
		((TextView) findViewById(R.id.textview_total)).setText(PriceFormatter.formatPrice(getCurrency(), total));

		int options = PIO.getPaymentOptions();
		// Each option is a bit in one int: options with both bits set show both methods, and 0
		// hides both.
		AppUtils.setViewsVisible((options & PublicConstants.PaymentOptions.PAYMENT_OPTION_PAY_PAL) != 0, findViewById(R.id.button_paypal));
		AppUtils.setViewsVisible((options & PublicConstants.PaymentOptions.PAYMENT_OPTION_CREDIT_CARD) != 0, findViewById(R.id.layout_credit_card));
		AppUtils.setViewsVisible(!PIO.isLogoRemovedFromPaymentScreen(), findViewById(R.id.imageview_logo));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance(this).trackScreen("Payment Method");
	}

	public void onClickPayPal(View view) {
		// A reference left by an earlier attempt skips the charge, so this tap only retries
		// placing the order. If pay returns null, the method name is set but the reference stays
		// null, so the next tap tries to pay again.
		if (paymentReference == null) {
			paymentMethod = "PayPal";
			paymentReference = PayPalPayments.pay(PIO.getPayPalClientId(), PIO.getPayPalReceiverEmail(),
					PriceFormatter.formatAmount(total), getCurrency().getCode());
		}
		placeOrder();
	}

	public void onClickCreditCard(View view) {
		if (paymentReference == null) {
			paymentMethod = "CreditCard";
			// The card fields are passed exactly as typed; nothing here checks their format.
			paymentReference = CardPayments.charge(PIO.getBraintreeEncryptionKey(), text(R.id.edittext_card_number),
					text(R.id.edittext_card_expiry), text(R.id.edittext_card_cvv), PriceFormatter.formatAmount(total),
					getCurrency().getCode());
		}
		placeOrder();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	/**
	 * Unpaid, it says so and places nothing. Paid, it waits off the UI thread for the checkout
	 * upload and then sends the order; a second tap meanwhile does nothing.
	 */
	private void placeOrder() {
		if (paymentReference == null) {
			Toast.makeText(this, R.string.payment_not_completed, Toast.LENGTH_LONG).show();
			return;
		}
		// Checked after the payment test, so an unpaid tap still shows its message even while an
		// order is in progress.
		if (placingOrder) {
			return;
		}
		placingOrder = true;
		showProgress();
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				// This call runs on the worker thread; its result is passed back to the UI thread
				// because sendOrder shows toasts and starts requests there.
				final ArrayList<OrderItem> items = CartItemClipboard.getOrderItems();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendOrder(items);
					}
				});
			}
		});
	}

	private void sendOrder(ArrayList<OrderItem> uploadedItems) {
		// A null list means the upload did not produce items. orderFailed clears placingOrder so
		// the user can tap again without paying again.
		if (uploadedItems == null) {
			orderFailed(R.string.error_uploading_images);
			return;
		}
		List<ShipItem> shipments = new ArrayList<ShipItem>();
		try {
			// If parsing throws, the assignment never happens and shipments stays empty, so every
			// item falls back on shipInfo's option.
			if (shippingResponse != null) {
				shipments = new ShippingPricesResponse(new JSONObject(shippingResponse)).getResult();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each item goes with the first option of the shipment that holds its SKU.
		ArrayList<OrderItem> items = new ArrayList<OrderItem>();
		for (OrderItem item : uploadedItems) {
			int shipOptionId = shipInfo.getShippingOptionId();
			// The default option is shipInfo's. If several shipments hold the SKU, the last match
			// wins: with the SKU in shipment A and then in shipment B, B's first option is used.
			for (ShipItem shipment : shipments) {
				if (shipment.getSkus().contains(item.getSku()) && shipment.getShipOptions() != null && shipment.getShipOptions().size() > 0) {
					shipOptionId = shipment.getShipOptions().get(0).getId();
				}
			}
			// A new OrderItem keeps the uploaded item's quantity, SKU and images and changes only
			// the shipping option.
			items.add(new OrderItem(item.getQuantity(), item.getSku(), shipOptionId, item.getImages()));
		}
		Order order;
		try {
			JSONObject payment = new JSONObject();
			// The payment travels as JSON with CurrencyCode, Method and Reference. A JSONException
			// ends the attempt the same way a failed request does.
			payment.put("CurrencyCode", getCurrency().getCode());
			payment.put("Method", paymentMethod);
			payment.put("Reference", paymentReference);
			// The promo code is sent only when a coupon has been applied; otherwise it is null.
			order = new Order(shipInfo.getAddressInfo(), null, items, new Payment(payment), "android", false, "",
					PIO.isCouponApplied() ? PIO.getPromoCode() : null);
		} catch (JSONException e) {
			orderFailed(R.string.error_placing_order);
			return;
		}
		RestRequests.placeOrder(order, this, new RequestCallback<OrderResult>() {
			@Override
			public void onResult(OrderResult result) {
				dismissProgress();
				Intent intent = new Intent(ActivityPaymentMethod.this, ActivityOrderCompleted.class);
				intent.putExtra("ORDER_NUMBER", result.getOrderNumber());
				intent.putExtra("SHIP_INFO", shipInfo);
				// The completed screen gets the same shipping details, plus the quote when one
				// exists.
				if (shippingResponse != null) {
					intent.putExtra("shipping_response", shippingResponse);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				// RESULT_OK is set before finish so that the screen which opened this one sees the
				// order as placed.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure() {
				orderFailed(R.string.error_placing_order);
			}
		});
	}

	/**
	 * Clears placingOrder first so that the same paymentReference can be used on the next tap.
	 */
	private void orderFailed(int messageId) {
		placingOrder = false;
		dismissProgress();
		Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
