/*
 * Lists the cart's items with a footer that leads back to featured products, shows the total,
 * handles a coupon code and starts checkout. Item views report quantity changes, taps, edits and
 * removals through CartItemListener. Each change updates the cart, syncs it and refreshes the
 * list, and reruns applyCoupon(false) when PIO marks a coupon as applied, because the old discount
 * priced the old contents. applyCoupon sends an Order built from the cart to
 * RestRequests.estimatePrice. It maps the result onto lastOrderPrice, the cart discount and the
 * promo, subtotal and coupon-entry rows.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.cart.CartItem;
import print.io.beans.cart.OrderPriceResult;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.Payment;
import print.io.view.swipe.ShoppingCartItemView;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.CartAdapter;
import unnamed.CartItemClipboard;
import unnamed.ConfirmDialog;
import unnamed.DialogUtil;
import unnamed.ImageUploadTask;
import unnamed.PriceFormatter;
import unnamed.RequestCallback;
import unnamed.ResponseCallback;
import unnamed.RestRequests;
import unnamed.StatusBarHider;
import unnamed.StringUtils;

/**
 * Passed to CartAdapter as its CartItemListener, so item quantity edits, taps, removals and the
 * outside-touch hook come back to this activity.
 */
public class ActivityShoppingCart extends ActivitySideMenu implements ShoppingCartItemView.CartItemListener {
	/**
	 * When true, checkout first shows the help layout, whose Yes button syncs the cart and then
	 * checks out; startCheckout sets it back to false.
	 */
	private boolean helpDialogShown;
	private ListView itemList;
	private TextView promoCodeLabel;
	private EditText couponEdit;
	private CartAdapter cartAdapter;
	private TextView totalPrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		
		itemList = (ListView) findViewById(R.id.listview_shopping_cart);
		promoCodeLabel = (TextView) findViewById(R.id.textview_promo_code);
		couponEdit = (EditText) findViewById(R.id.edittext_coupon);
		totalPrice = (TextView) findViewById(R.id.textview_price);
		
		// Inflated against the list with attachToRoot false, so it gets list layout parameters
		// without being attached; addFooterView below places it after the items.
		View addMorePhotoButton = inflater.inflate(
				R.layout.item_add_more_products, itemList, false);
		if (!PIO.isRemovePlusFromAddMoreProductsButton()) {
		    TextView textView = (TextView)addMorePhotoButton.findViewById(R.id.textview_add_more_products);
		    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add_more_products, 0, 0, 0);
		}
		addMorePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickAddMoreProducts(v);
			}
		});
		itemList.addFooterView(addMorePhotoButton);
		
		couponEdit.setText(PIO.getPromoCode());

		// A coupon applied on an earlier visit is estimated again without messages, so the
		// discount matches the current cart.
		if (PIO.isCouponApplied()) {
			applyCoupon(false);
		}

		if (PIO.isHideStatusBar()) {
			StatusBarHider.hide(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance(this).trackScreen("Shopping Cart");
		
		CartItemClipboard.clipboardItem = null;
		
		// While the clipboard has background work, the refresh waits behind a progress indicator
		// for its result. The callback clears itself, then refreshes on the UI thread for a valid
		// result, but when removed is true it warns and refreshes only for errorCode -1. An
		// invalid result shows a pricing error and a failed one a connection error, and neither
		// refreshes.
		if (CartItemClipboard.isBusy()) {
			showProgress();
			CartItemClipboard.setCallback(new ResponseCallback<Boolean>() {
				@Override
				public void onResponse(final boolean success, final boolean valid,
						final int errorCode, final Boolean removed) {
					CartItemClipboard.setCallback(null);
					dismissProgress();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (success) {
								if (valid) {
									if (removed) {
										if (errorCode == -1) {
											Toast.makeText(ActivityShoppingCart.this, R.string.error_some_items_were_removed_from_shopping_cart, Toast.LENGTH_LONG).show();
											refreshCartView();
										}
									}
									else {
										refreshCartView();
									}
								}
								else {
									Toast.makeText(ActivityShoppingCart.this, R.string.error_getting_shopping_cart_items_prices, Toast.LENGTH_LONG).show();
								}
							}
							else {
								Toast.makeText(ActivityShoppingCart.this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
		else {
			refreshCartView();
		}
		
		CartItemClipboard.reset();
	}
	
	@Override
	protected void onPause() {
		// An applied code was already stored by applyCoupon, so only an unapplied code is saved
		// here.
		if (!PIO.isCouponApplied()) {
			PIO.setPromoCode(couponEdit.getText().toString());
		}
		super.onPause();
	}

	/**
	 * Creates the adapter on the first call and reuses it through updateCart afterwards. An empty
	 * cart shows the subtotal row and hides the promo, coupon-entry and checkout controls. It also
	 * zeroes the discount before the total is written, so the total keeps no leftover coupon
	 * savings.
	 */
	private void refreshCartView() {
		final ShoppingCart cart = getShoppingCart();
		if (cartAdapter == null) {
			cartAdapter = new CartAdapter(this, this, cart, getCurrency());
			itemList.setAdapter(cartAdapter);
		}
		else {
			cartAdapter.updateCart(cart);
		}

		if (cart.getItems().size() == 0) {
			findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_promo_code).setVisibility(View.GONE);
			findViewById(R.id.layout_coupon_entry).setVisibility(View.GONE);
			findViewById(R.id.button_checkout).setVisibility(View.GONE);			
			cart.setDiscountAmount(0);
		}
		totalPrice.setText(PriceFormatter.formatPrice(getCurrency(), cart.getTotalWithDiscount()));
	}
	
	public void onClickAddMoreProducts(View view) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Shopping Cart", "Shopping Cart - Add More Products", "Shopping Cart - Add More Products", 0));
		returnToFeaturedProducts();
	}

	public void returnToFeaturedProducts() {
		Intent intent = new Intent(this, ActivityFeaturedProducts.class);
		// CLEAR_TOP with SINGLE_TOP closes the activities above an existing featured-products
		// instance and hands that instance the intent instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	/**
	 * An empty cart only gets a toast; otherwise the help layout appears if helpDialogShown is
	 * set, and checkout starts at once if not.
	 */
	public void onClickCheckout(View view) {
		if (getShoppingCart().getItems().size() > 0) {
			if (helpDialogShown) {
				findViewById(R.id.layout_dialog_help).setVisibility(View.VISIBLE);
			} else {
				startCheckout();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.shopping_cart_empty, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void startCheckout() {
		helpDialogShown = false;
		// The image upload for the current items is queued before the shipping-address screen
		// opens; on return, onResume waits while CartItemClipboard reports busy.
		CartItemClipboard.enqueue(new ImageUploadTask(getShoppingCart().getItems(), getApplicationContext()));
		
		Intent intent = new Intent(this, ActivityChooseShippingAddress.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void onClickYesDialogHelp(View view) {
		findViewById(R.id.layout_dialog_help).setVisibility(View.GONE);
		syncShoppingCart();
		
		startCheckout();
	}

	public void onClickNoDialogHelp(View view) {
		findViewById(R.id.layout_dialog_help).setVisibility(View.GONE);
	}

	public void onClickPromoCode(View view) {
		findViewById(R.id.layout_promo_code).setVisibility(View.GONE);
		findViewById(R.id.layout_subtotal).setVisibility(View.GONE);
		findViewById(R.id.layout_coupon_entry).setVisibility(View.VISIBLE);
	}

	/**
	 * Also called with a null view from applyCoupon, so it never reads its argument. The label
	 * shows coupon savings only if the last estimate applied a coupon.
	 */
	public void onClickPromoCodeCancel(View view) {
		findViewById(R.id.layout_promo_code).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_coupon_entry).setVisibility(View.GONE);
		
		if (lastOrderPrice != null && lastOrderPrice.isHadCouponApply()) {
			promoCodeLabel.setText(R.string.coupon_savings_short);
			findViewById(R.id.textview_discount).setVisibility(View.VISIBLE);
		}
		else {
	        promoCodeLabel.setText(R.string.promo_code);
	        findViewById(R.id.textview_discount).setVisibility(View.GONE);
		}
		
        AppUtils.hideKeyboard(this, couponEdit);
	}

	public void onClickApplyCoupon(View view) {
		AppUtils.hideKeyboard(this, couponEdit);
		applyCoupon(true);
	}

	/**
	 * The applied flag is cleared first, so it becomes true only in a successful estimate
	 * callback. A blank code forgets the estimate and stored code and sends no request. showErrors
	 * is true only for the Apply button, so the automatic reapplications stay silent.
	 */
	public void applyCoupon(final boolean showErrors) {
		PIO.setCouponApplied(false);
		final String couponCode = couponEdit.getText().toString();
		if (StringUtils.isBlank(couponCode)) {
			lastOrderPrice = null;
			PIO.setPromoCode(null);
			
			if (showErrors) {
				DialogUtil.showMessage(this, getString(R.string.enter_promo_code));
			}
			return;
		}
		
		PIO.setPromoCode(couponCode);
		
		try {
			ArrayList<CartItem> items = getShoppingCart().getItems();
			final ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
			for (CartItem item : items) {
				// One OrderItem per cart line; two lines with quantities 3 and 1 give two order
				// items with quantities 3 and 1 and their SKUs.
				orderItems.add(new OrderItem(item.getQuantity(), item.getProductVariant().getSku(), 1, null));
			}
			
			final JSONArray jarrayItems = new JSONArray(orderItems);
			
			JSONObject jObject;
			
			jObject = new JSONObject();
			jObject.put("CountryCode", getCountry().getCode());
			final Address orderAddress = new Address(jObject);

			jObject = new JSONObject();
			jObject.put("CurrencyCode", getCurrency().getCode());
			final Payment paymentMethod = new Payment(jObject);
			
			jObject = new JSONObject();
			jObject.put("Items", jarrayItems);
			
			final Order order = new Order(orderAddress, null, orderItems, paymentMethod, "android", false, "", couponCode);

			RestRequests.estimatePrice(order, this, new RequestCallback<OrderPriceResult>() {
				@Override
				public void onResult(final OrderPriceResult orderPrice) {
					lastOrderPrice = orderPrice;
					
					String errorInfoMessage = null;
					// A null result, an error flag or a coupon the server did not apply counts as
					// failure. An error gives the invalid-coupon message, an unapplied coupon the
					// not-applied one, and a null result no message. onClickPromoCodeCancel then
					// overrides the visibility set above, and onClickRemoveCoupon clears the code,
					// flag, estimate and discount.
					if (lastOrderPrice == null || lastOrderPrice.isHadError() || !lastOrderPrice.isHadCouponApply()) {
						((TextView) findViewById(R.id.textview_discount)).setText("");
						findViewById(R.id.textview_discount).setVisibility(View.GONE);
						findViewById(R.id.layout_promo_code).setVisibility(View.GONE);
						findViewById(R.id.layout_subtotal).setVisibility(View.GONE);
						findViewById(R.id.layout_coupon_entry).setVisibility(View.VISIBLE);
	
						if (lastOrderPrice != null) {
							if (lastOrderPrice.isHadError()) {
								errorInfoMessage = getString(R.string.invalid_coupon);
							}
							else if (!lastOrderPrice.isHadCouponApply()) {
								errorInfoMessage = getString(R.string.coupon_not_applied);
							}
						}
						
						onClickPromoCodeCancel(null);
						onClickRemoveCoupon(null);
					}
					else {	
						// The cart discount takes the savings price, but the rows change only when
						// it is above zero; with zero savings the coupon counts as applied and the
						// layout stays.
						PIO.setCouponApplied(true);
						
						errorInfoMessage = getString(
								R.string.coupon_applied,
								lastOrderPrice.getCouponSavings().getFormattedPrice());
						
						getShoppingCart().setDiscountAmount(lastOrderPrice.getCouponSavings().getPrice());
						if (getShoppingCart().getDiscountAmount() > 0) {
							promoCodeLabel.setText(R.string.coupon_savings_short);
							((TextView) findViewById(R.id.textview_discount)).setText("-" + lastOrderPrice.getCouponSavings().getFormattedPrice());
							findViewById(R.id.textview_discount).setVisibility(View.VISIBLE);
							totalPrice.setText(PriceFormatter.formatPrice(getCurrency(), getShoppingCart().getTotalWithDiscount()));
							findViewById(R.id.layout_promo_code).setVisibility(View.VISIBLE);
							findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
							findViewById(R.id.layout_coupon_entry).setVisibility(View.GONE);
						}
					}
					
					if (showErrors) {
						DialogUtil.showMessage(
							ActivityShoppingCart.this,
								errorInfoMessage);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores its argument, since applyCoupon passes null and confirmRemoveItem passes the promo
	 * label.
	 */
	public void onClickRemoveCoupon(View view) {
		couponEdit.setText("");
		PIO.setPromoCode(null);
		PIO.setCouponApplied(false);
		lastOrderPrice = null;
		getShoppingCart().setDiscountAmount(0);
		totalPrice.setText(PriceFormatter.formatPrice(getCurrency(), getShoppingCart().getTotalWithDiscount()));
	}
	
	public boolean isHelpDialogShown() {
		return helpDialogShown;
	}

	/**
	 * Negative quantities are ignored, and zero only asks to confirm removal. A positive quantity
	 * zeroes the discount before the refresh, so no stale savings are shown, then re-estimates any
	 * applied coupon.
	 */
	@Override
	public void onQuantityChanged(CartItem item, int quantity) {
		if (quantity <= 0) {
			if (quantity == 0) {
				confirmRemoveItem(item);
			}
		} else {
			ShoppingCart shoppingCart = getShoppingCart();
			shoppingCart.setDiscountAmount(0);
			item.setQuantity(quantity);
			syncShoppingCart();
			refreshCartView();
			
			if (PIO.isCouponApplied()) {
				applyCoupon(false);
			}
		}
	}

	/**
	 * Print products open customization and book products the sticker book. Coasters open
	 * customization when productType is 1 and the sticker book otherwise, and other products get
	 * only a toast. The item goes on the clipboard even then; onResume clears it. Only editing
	 * sets block_auto_arrange.
	 */
	public void editItem(int position, boolean preview) {
		CartItem item = getShoppingCart().getItems().get(position);
		int productId = item.getProductId();
		Intent intent;
		if (AppUtils.isPrintProduct(productId)) {
			intent = new Intent(this, ActivityCustomizeProduct.class);
		} else if (AppUtils.isBookProduct(productId)) {
			intent = new Intent(this, ActivityStickerBook.class);
		} else if (productId == PublicConstants.ProductIds.COASTERS) {
			if (item.getProductType() == 1) {
				intent = new Intent(this, ActivityCustomizeProduct.class);
			} else {
				intent = new Intent(this, ActivityStickerBook.class);
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.product_not_supported, Toast.LENGTH_SHORT).show();
			intent = null;
		}
		CartItemClipboard.clipboardItem = item;
		if (intent != null) {
			intent.putExtra("cart_item_position", position);
			intent.putExtra("com.picture.app.edit", !preview);
			intent.putExtra("com.picture.app.preview", preview);
			if (!preview) {
				intent.putExtra("com.picture.app.block_auto_arrange", true);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	@Override
	public void onItemTap(CartItem item) {
		editItem(getShoppingCart().getItems().indexOf(item), false);
	}

	@Override
	public void onEditButtonClick(CartItem item) {
		if (!PIO.isEditButtonHiddenInShoppingCart()) {
			editItem(getShoppingCart().getItems().indexOf(item), false);
		}
	}

	@Override
	public void confirmRemoveItem(final CartItem item) {
		DialogUtil.showConfirmDialog(this,
				getString(R.string.delete_item_shopping_cart),
				new ConfirmDialog.OnConfirmListener() {
					@Override
					public void onConfirm(boolean ok) {
						// Nothing changes unless confirmed. The image file goes first, then the
						// item is removed, synced and refreshed. An emptied cart drops the coupon,
						// otherwise an applied coupon is re-estimated.
						if (ok) {
							File file = new File(item.getProductImage());
							if (file.exists()) {
								file.delete();
							}
							getShoppingCart().removeItem(item);
							syncShoppingCart();
							refreshCartView();
							
							if (getShoppingCart().getItems().size() == 0) {
								onClickRemoveCoupon(promoCodeLabel);
							}
							else {
								if (PIO.isCouponApplied()) {
									applyCoupon(false);
								}
							}
						}
					}
				});
	}
	
	@Override
	public void setOutsideTouchListener(OnTouchListener onTouchListener) {
		findViewById(R.id.view_outside).setOnTouchListener(onTouchListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Pass a successful result for this request code back to the caller and close
		if (requestCode == Constants.REQUEST_CODE_CHECKOUT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
    @Override
    public void onBackPressed() {
        // Clears the estimate and discount before leaving, so the cart keeps no coupon pricing.
        lastOrderPrice = null;
        getShoppingCart().setDiscountAmount(0);
        
        // Back goes to featured products only when this cart was the jump target and the jump
        // flags include FLAG_GO_BACK_TO_FEATURED_PRODUCTS.
        boolean closeAllOnBack = PIO.getJumpToScreen() == PublicConstants.ScreenIds.SCREEN_SHOPPING_CART && (PIO.getJumpToScreenFlags() & PublicConstants.Flags.FLAG_GO_BACK_TO_FEATURED_PRODUCTS) != 0;
        if (closeAllOnBack){
        	returnToFeaturedProducts();
        }
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
