/*
 * Shows a read-only delivery address, asks the shipping-price service for quotes on every cart SKU
 * at that address, and lays out one card per returned shipment with the order totals. onCreate
 * picks the address by its index from the intent, then runs bindViews, showAddress and
 * requestShippingPrices in that order. The asynchronous reply is filtered, stored in
 * shippingResponse and handed to showShipments, which builds the cards and calls updatePrices.
 * Removing a card drops its cart items and asks for prices again. Placing the order passes a
 * ShipInfo and the raw reply JSON to the payment screen.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import print.io.beans.ShipInfo;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShippingPricesRequest;
import print.io.beans.cart.SkuQuantityPair;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.ShipItem;
import print.io.beans.productvariants.ShipOption;
import print.io.beans.productvariants.ShippingPricesResponse;
import print.io.imageloader.MyImageView;

import unnamed.AnalyticsTracker;
import unnamed.ImageLoader;
import unnamed.ImageUploadTask;
import unnamed.PriceFormatter;
import unnamed.InformationDialog;
import unnamed.AppUtils;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.AppLog;
import unnamed.DialogUtil;
import unnamed.ConfirmDialog;
import unnamed.CartItemClipboard;
import unnamed.StringUtils;

public class ActivityShipmentReview extends ActivitySideMenu {

	private Address address;
	private TextView priceText;
	private TextView itemsPriceText, shippingPriceText, totalBeforeTaxText, taxText,couponSavingsText;
	private TextView orderTotalText,orderTotalBigText;
	private double taxPrice;
	private TextView nameText, addressText, cityZipText, countryText, shippingNumberText;
	private LinearLayout shipmentContainer;
	/**
	 * Stays null until the first successful shipping-price reply; onClickPlaceOrder does nothing
	 * until then.
	 */
	private ShippingPricesResponse shippingResponse = null;
	private int thumbnailSize;

	/**
	 * Sum of the first kept option of each shipment, set by updatePrices; onClickPlaceOrder reads
	 * it for the order total, so updatePrices must run before it.
	 */
	private double shippingPrice = 0;
	
	
	/**
	 * Binds the views that showAddress and updatePrices write to, so it must run before
	 * them. It also hides the forward arrow and the edit and delete controls, because the address
	 * is read-only here.
	 */
	private void bindViews() {
		View nextIconView = findViewById(R.id.imageview_forward);
		View dummyView = findViewById(R.id.view_dummy_separator);

		nextIconView.setVisibility(View.GONE);
		dummyView.setVisibility(View.GONE);
		View addressLayout = findViewById(R.id.layout_included_address);
		View editLayout = addressLayout.findViewById(R.id.layout_edit);
		View deleteLayout = addressLayout.findViewById(R.id.layout_delete);
		editLayout.setVisibility(View.GONE);
		deleteLayout.setVisibility(View.GONE);

		nameText = (TextView) addressLayout.findViewById(R.id.textview_name);
		addressText = (TextView) addressLayout.findViewById(R.id.textview_address);
		cityZipText = (TextView) addressLayout.findViewById(R.id.textview_city_zip);
		countryText = (TextView) addressLayout.findViewById(R.id.textview_country);
		shippingNumberText = (TextView) addressLayout.findViewById(R.id.textview_shipping_number);

		priceText = (TextView) findViewById(R.id.textview_price);

		itemsPriceText = (TextView) findViewById(R.id.textview_items_price);
		shippingPriceText = (TextView) findViewById(R.id.textview_shipping_and_handling_price);
		totalBeforeTaxText = (TextView) findViewById(R.id.textview_total_before_tax_price);
		taxText = (TextView) findViewById(R.id.textview_tax_price);
		couponSavingsText = (TextView) findViewById(R.id.textview_coupon_savings);
		orderTotalText = (TextView) findViewById(R.id.textview_order_total_price);
		orderTotalBigText = (TextView) findViewById(R.id.textview_order_total_price_big);

		shipmentContainer = (LinearLayout) findViewById(R.id.shipment_review_container);
	}
	
	/**
	 * The items total is the sum of price times quantity over the cart, so 5.00×2 plus 3.00×1
	 * gives 13.00. Shipping is the sum of each shipment's first option. The pre-tax line adds
	 * those two, but the order totals start from the cart's discounted total instead of the items
	 * sum.
	 */
	private void updatePrices(List<ShipItem> shipList){
		double totalPrice=0;
		taxPrice = 0;
		
		ArrayList<CartItem> shoppingCartItems = getShoppingCart().getItems();
		for (int i=0; i<shoppingCartItems.size(); i++){
			totalPrice = totalPrice + shoppingCartItems.get(i).getPrice()*shoppingCartItems.get(i).getQuantity();
		}
		shippingPrice =0;
		if(shipList!=null){
			//adding the first option of every shipment
			for(int j=0;j<shipList.size();j++){
				// After the filtering in requestShippingPrices, the first option is the first
				// "Standard" one if any, else the only one left. A shipment with no options adds
				// nothing.
				if(shipList.get(j).getShipOptions().size()>0){
					shippingPrice = shippingPrice + shipList.get(j).getShipOptions().get(0).getPrice().getPrice();
				}
			}
		}
		
		priceText.setText(PriceFormatter.formatPrice(getCurrency(), shippingPrice ));
		shippingPriceText.setText(PriceFormatter.formatPrice(getCurrency(), shippingPrice ));
		totalBeforeTaxText.setText(PriceFormatter.formatPrice(getCurrency(), totalPrice + shippingPrice));
		orderTotalBigText.setText(PriceFormatter.formatPrice(getCurrency(), getShoppingCart().getTotalWithDiscount() + shippingPrice + taxPrice));
		itemsPriceText.setText(PriceFormatter.formatPrice(getCurrency(), totalPrice));
		taxText.setText(PriceFormatter.formatPrice(getCurrency(), taxPrice));
		
		// The coupon row is only made visible here and never hidden again.
		if (lastOrderPrice != null) {
			couponSavingsText.setText("-"+lastOrderPrice.getCouponSavings().getFormattedPrice());
			findViewById(R.id.layout_coupon_savings).setVisibility(View.VISIBLE);
		}
		
		orderTotalText.setText(PriceFormatter.formatPrice(getCurrency(),
				(getShoppingCart().getTotalWithDiscount() + shippingPrice + taxPrice)));
	}

	/**
	 * Builds one shipment card. For each SKU of the shipment it scans the whole cart and lists
	 * every item with that SKU not already listed on this card. With shipment SKUs [A] and cart
	 * [A, B, A], cart indexes 0 and 2 are listed. The matched indexes go into a ShipmentSelection
	 * that is stored as the tag of the remove button.
	 */
	private void addShipmentView(List<ShipItem> shipmentList, int shipIdx, int shipTotalNum) {
		View shipmentView = inflater.inflate(R.layout.list_item_shipment_review, shipmentContainer, false);
		View removeView = shipmentView.findViewById(R.id.button_remove_items);
		LinearLayout shipContainer = (LinearLayout) shipmentView.findViewById(R.id.elements_container);
		TextView title = (TextView) shipmentView.findViewById(R.id.textview_name);
		TextView arrival = (TextView) shipmentView.findViewById(R.id.textview_est_arrival_value);
		TextView price = (TextView) shipmentView.findViewById(R.id.textview_ship_cost_value);
		View item;
		
		// For shipIdx 0 of 3 this reads shipment, 1, of, 3, using the two string resources.
		title.setText(getResources().getString(R.string.shipment) + " " + String.valueOf(shipIdx + 1) + " " + getResources().getString(R.string.of) + " " + String.valueOf(shipTotalNum));
		
		ShipmentSelection removeStruct = new ShipmentSelection(shipIdx);
		for (int i= 0; i < shipmentList.get(shipIdx).getSkus().size(); i++) {
			for (int j= 0; j < getShoppingCart().getItems().size(); j++) {
				if(!removeStruct.selectedItemIndexes.contains(j)){
					CartItem shoppingCartItem = getShoppingCart().getItems().get(j);
					String sku =shoppingCartItem.getProductVariant().getSku();
					if(shipmentList.get(shipIdx).getSkus().get(i).equals(sku)){
						item = inflater.inflate(R.layout.list_item_shipment_review_cart_item, shipContainer, false);
						MyImageView shoppingCartImage = (MyImageView) item.findViewById(R.id.imageview_shopping_cart);
						TextView shoppingCartName = (TextView) item.findViewById(R.id.textview_item_name);
						ImageLoader.loadImage(this, shoppingCartItem.getProductImage(), shoppingCartImage, 0, thumbnailSize, null);
						shoppingCartName.setSingleLine();
						shoppingCartName.setText(shoppingCartItem.getProductName());
						item.findViewById(R.id.textview_shopping_cart_quantity).setVisibility(View.GONE);
						item.setPadding(0, 5, 0, 5);
						item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						shipContainer.addView(item);

						// The arrival and cost are filled from the first option only once, on the
						// first matched item; a shipment with no matching cart item keeps both
						// fields empty.
						if(StringUtils.isEmpty(arrival.getText().toString())){
							if(shipmentList.get(shipIdx).getShipOptions().size()>0 ){
								arrival.setText(PriceFormatter.formatDaysToDelivery(shipmentList.get(shipIdx).getShipOptions().get(0).getDaysToDelivery()));
								price.setText(shipmentList.get(shipIdx).getShipOptions().get(0).getPrice().getFormattedPrice());
							}
						}
						// Recording j stops the same cart item from being listed twice on this
						// card and tells removeShipment which items belong to it.
						removeStruct.selectedItemIndexes.add(j);
					}
				}
			}
		}
		if(removeView!=null)
			removeView.setTag(removeStruct);
		shipmentContainer.addView(shipmentView);
	}
	
	/**
	 * Removes from the highest recorded index to the lowest, so the indexes still pending stay
	 * valid. An index no longer inside the cart is skipped.
	 */
	private void removeShipment(ShipmentSelection shipStruct){
		Collections.sort(shipStruct.selectedItemIndexes);
		for(int i= shipStruct.selectedItemIndexes.size()-1;i>=0;i--){
			if(getShoppingCart().getItems().size()>shipStruct.selectedItemIndexes.get(i)){
				getShoppingCart().removeItem(shipStruct.selectedItemIndexes.get(i));
			}
		}
		// The shortened cart goes through syncShoppingCart before prices are asked for again.
		syncShoppingCart();
		
		try {
			// A failure here is only printed, because requestShippingPrices clears and rebuilds every
			// card anyway.
			shipmentContainer.removeViewAt(shipStruct.shipmentIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The new request is asynchronous and clears the container itself before the reply comes
		// back.
		requestShippingPrices();
		// An empty cart leaves the screen. Otherwise an ImageUploadTask for the remaining items is
		// queued with CartItemClipboard.
		if(getShoppingCart().getItems().size()==0)
			onBackPressed();
		else
			CartItemClipboard.enqueue(new ImageUploadTask(getShoppingCart().getItems(), getApplicationContext()));
	}

	/**
	 * Fills the address card. It needs address to be set and the views bound by
	 * bindViews.
	 */
	private void showAddress() {

		nameText.setText(PriceFormatter.formatFullName(address.getFirstName(),address.getLastName()));

		addressText.setText(address.getLine1());

		cityZipText.setText(PriceFormatter.formatCityLine(address.getCity(),address.getState(),address.getPostalCode()));

		// The country comes from the activity's current country, not from the address.
		countryText.setText(getCountry().getName());

		shippingNumberText.setText(address.getPhone());

	}

	/**
	 * Clears the cards, then sends one sku and quantity pair per cart item, so two items with the
	 * same SKU go as two pairs. Zip and state come from the address, while country, currency and
	 * language come from the activity. The reply is handled in the callback: unshippable SKUs
	 * raise a dialog, and showShipments runs in either case.
	 */
	private void requestShippingPrices() {
		shipmentContainer.removeAllViews();
		ArrayList<CartItem> shoppingCartItems = getShoppingCart().getItems();
		String sku, country, lang, state, zipCode, currency;
		int quantity;
		Log.d(getClass().getSimpleName(), "shoppingCart items size: " + shoppingCartItems.size());
		ArrayList<SkuQuantityPair> skuQuantityList = new ArrayList<SkuQuantityPair>();
		for (CartItem shoppingCartItem : shoppingCartItems) {
			sku = shoppingCartItem.getProductVariant().getSku();
			quantity = shoppingCartItem.getQuantity();
			skuQuantityList.add(new SkuQuantityPair(sku, quantity));
		}
		
		currency = getCurrency().getCode();

		zipCode = address.getPostalCode();
		country = getCountry().getCode();
		lang = getLanguageCode();
		state = address.getState();

		ShippingPricesRequest request = new ShippingPricesRequest(zipCode, country, state, currency, lang, skuQuantityList);
		RestRequests.loadShippingPrices(request, this, new RequestCallback<ShippingPricesResponse>() {

			@Override
			public void onResult(ShippingPricesResponse response) {
				shippingResponse = response;
				// The filtering below removes entries from the lists that getShipOptions returns.
				List<ShipItem> result = shippingResponse.getResult();
				List<String> unavailableSkus = new ArrayList<String>();
				List<ShipOption> shipOptions;
				List<String> skus;
				if(result!=null){
					for(int i=0;i<result.size();i++){
						shipOptions = result.get(i).getShipOptions();
						skus = result.get(i).getSkus();
						if(shipOptions!=null){
							if(shipOptions.size()>0){
								// keep the standard options, or the last one
								for(int j=0;j<shipOptions.size();j++){
									// The bound is re-read after each removal, so the current last
									// option always survives. Options [Express, Standard,
									// Overnight] become [Standard, Overnight]: Express is removed
									// and j steps back, Standard is kept, and Overnight is now
									// last. Options [Express, Priority] become [Priority].
									if(!shipOptions.get(j).getMethodType().equalsIgnoreCase("Standard") && j!=shipOptions.size()-1){
										shipOptions.remove(j);
										j--;
									}
								}
							} else {
								// no ship option for these skus
								for(String sku:skus){
									if(!unavailableSkus.contains(sku))
										unavailableSkus.add(sku);
								}
							}
						}
					}
				}
				if(unavailableSkus.size()>0){
					StringBuilder unavailableProductsStr = new StringBuilder(); 
					// Lists the names of the cart items with an unavailable SKU, separated by
					// commas. A name is skipped when the text built so far already contains it,
					// and the trailing comma is cut afterwards.
					for(CartItem cartItem:getShoppingCart().getItems()){
						if(unavailableSkus.contains(cartItem.getProductVariant().getSku()))
						if(!unavailableProductsStr.toString().contains(cartItem.getProductName())){
							unavailableProductsStr.append(cartItem.getProductName());
							unavailableProductsStr.append(",");
						}
					}
					if(unavailableProductsStr.length()>0)
						unavailableProductsStr.deleteCharAt(unavailableProductsStr.length()-1);
					// Dismissing this dialog closes the screen.
					DialogUtil.showInformationDialog(ActivityShipmentReview.this, getString(R.string.shipping_price_error,unavailableProductsStr.toString()), new InformationDialog.OnDismissListener() {
						
						@Override
						public void onDismissed() {
							finish();
						}
					});
				}
				// Runs even when the unavailable dialog was shown, so the cards are built under
				// it.
				showShipments();
			}

			@Override
			public void onNoConnection() {
				// The outer activity is kept in a final local so the dismiss listener can finish
				// it.
				final ActivityShipmentReview temp = ActivityShipmentReview.this;
				DialogUtil.showInformationDialog(temp, getString(R.string.internet_connection_error), new InformationDialog.OnDismissListener() {

					@Override
					public void onDismissed() {
						temp.finish();
					}
				});
				AppLog.handleConnectionError(temp);
			}

			@Override
			public void onFailure() {
				// A failed request also ends the screen once the dialog is dismissed.
				final ActivityShipmentReview temp = ActivityShipmentReview.this;
				DialogUtil.showInformationDialog(temp, getString(R.string.error_getting_shipping_price), new InformationDialog.OnDismissListener() {

					@Override
					public void onDismissed() {
						temp.finish();
					}
				});
			}

		});

	}

	
	 /**
	  * Ties a card to the cart items it lists. shipmentIndex is the card's position in the reply,
	  * which matches its position in the container because cards are added in reply order after it
	  * is cleared. selectedItemIndexes holds the cart indexes shown on the card.
	  */
	 class ShipmentSelection {
		int shipmentIndex;
		List<Integer> selectedItemIndexes;
		
		public ShipmentSelection(int shipIdx){
			this.shipmentIndex = shipIdx;
			this.selectedItemIndexes = new ArrayList<Integer>();
		}
		
	}
	
	/**
	 * Does nothing for a null or empty result. One shippable shipment with one cart item is priced,
	 * goes straight to payment and closes this screen. Otherwise it builds a card per shipment and
	 * then the totals.
	 */
	private void showShipments() {
		if (shippingResponse != null && shippingResponse.getResult() != null
				&& shippingResponse.getResult().size() > 0 ) {		
			
			List<ShipItem> result = shippingResponse.getResult();
			if(result!=null){
				if(result.size()==1 && getShoppingCart().getItems().size()==1
						&& result.get(0).getShipOptions()!=null && result.get(0).getShipOptions().size()>0){
					//Only one item in cart, go straight to the order
					updatePrices(result);
					onClickPlaceOrder(null);
					// The payment screen has already been started, so this screen is closed
					// instead of showing a card.
					this.finish();
					return;
				}
				else {
					for(int i=0; i<result.size(); i++){
						addShipmentView(result, i, result.size());
					}
				}
			}
			
			updatePrices(result);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onClickHelp(View view) {
		DialogUtil.showHelpDialog(this, getString(R.string.pop_up_shipment_review_page), null);
	}

	
	/**
	 * The shipping option id comes only from the first shipment's first option. The shipping price
	 * is summed again from the reply, which gives the same value as updatePrices. The total text
	 * is the discounted cart total plus the shippingPrice field and taxPrice, formatted in the
	 * current currency.
	 */
	public void onClickPlaceOrder(View view) {
		// Nothing can be paid before the shipping prices have arrived.
		if (shippingResponse == null) {
			return;
		}
		if (getShoppingCart().getItems().size() > 0) {
			Intent intent = new Intent(this, ActivityPaymentMethod.class);
			ShipInfo shipInfo = new ShipInfo();
			shipInfo.setAddressInfo(address);
			if(shippingResponse.getResult().size()>0 && shippingResponse.getResult().get(0).getShipOptions().size()>0)
				shipInfo.setShippingOptionId(shippingResponse.getResult().get(0).getShipOptions().get(0).getId());
			double shippingPrices = 0;
			for(int i=0;i<shippingResponse.getResult().size();i++){
				if(shippingResponse.getResult().get(i).getShipOptions().size()>0){
					shippingPrices = shippingPrices + shippingResponse.getResult().get(i).getShipOptions().get(0).getPrice().getPrice();
				}
			}
			shipInfo.setShippingPrice(shippingPrices);
			shipInfo.setTotal(PriceFormatter.formatPrice(getCurrency(), getShoppingCart().getTotalWithDiscount() + shippingPrice + taxPrice));
			intent.putExtra("SHIP_INFO", shipInfo);
			// The payment screen gets the whole reply as JSON under shipping_response, next to the
			// ShipInfo.
			intent.putExtra("shipping_response", shippingResponse.getJson().toString());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			Toast.makeText(getApplicationContext(), R.string.shopping_cart_empty, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The tag is the ShipmentSelection set in addShipmentView. Nothing is removed unless the user
	 * accepts the confirm dialog.
	 */
	public void onClickRemoveItems(View view){
		final ShipmentSelection selection = (ShipmentSelection)view.getTag();
		DialogUtil.showConfirmDialog(this, getString(R.string.are_you_sure), new ConfirmDialog.OnConfirmListener() {

			@Override
			public void onConfirm(boolean accept) {
				if (accept) {
					removeShipment(selection);
				}
			}
		});
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipment_review);

		AnalyticsTracker.getInstance(this).trackScreen("Shipment Review");
		// Thumbnails are a quarter of the screen width, so 270 pixels on a 1080-pixel-wide screen.
		thumbnailSize = AppUtils.getScreenWidth(this) / 4;

		// The index defaults to 0. A null address list or an index outside it closes the screen
		// before any view is bound.
		int chosenAddress = getIntent().getIntExtra("CHOSEN_ADDRESS", 0);
		List<Address> addressList = Address.loadAddresses(this);
		if (addressList != null && chosenAddress >= 0 && addressList.size() > chosenAddress) {
			address = addressList.get(chosenAddress);
		} else {
			finish();
			return;
		}
		bindViews();
		showAddress();
		requestShippingPrices();

	}

}
