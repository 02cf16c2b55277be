/*
 * Collects a shipping address from a typed form, asks the shipping-price service for quotes on the
 * cart at that zip and state, and lists every returned option as a tappable row. Tapping a row
 * opens the payment screen with a ShipInfo that holds the form values and the chosen option. A
 * successful checkout result closes this screen with RESULT_OK. The form values are copied into
 * fields on the find-button click, and onClickShippingMethod reads them later, so the find step
 * must come first.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.ShipInfo;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShippingPricesRequest;
import print.io.beans.cart.SkuQuantityPair;
import print.io.beans.productvariants.ShipItem;
import print.io.beans.productvariants.ShipOption;
import print.io.beans.productvariants.ShipPrice;
import print.io.beans.productvariants.ShippingPricesResponse;

import unnamed.AnalyticsTracker;
import unnamed.RequestCallback;
import unnamed.RestRequests;

public class ActivityShippingAddress extends ActivitySideMenu {

	private ShippingPricesResponse shippingResponse;
	private LinearLayout shippingMethodsContainer;
	private EditText firstNameInput, lastNameInput, emailInput, stateInput, zipInput, cityInput,
			address1Input, address2Input, areaNumInput, telephoneInput;

	private String firstName, lastName, email, state, zipCode, city, address1, address2, areaNum, telephoneNum;
	private CheckBox businessCheckBox;
	private boolean businessAddress;

	/**
	 * Adds one row per option of every shipment, without filtering, and each row's tag is its
	 * ShipOption. It does not clear the container itself; onResume does that. The price text is
	 * set only when the option has a price.
	 */
	private void showShippingOptions() {
		List<ShipItem> result = shippingResponse.getResult();
		if (result != null) {
			View view;
			ShipPrice shipPrice;

			for (ShipItem shipItem : result) {
				for (ShipOption shipOption : shipItem.getShipOptions()) {
					view = inflater.inflate(R.layout.list_item_shipping_option, shippingMethodsContainer, false);
					TextView nameText = (TextView) view.findViewById(R.id.textview_name);
					nameText.setText(shipOption.getName());
					shipPrice = shipOption.getPrice();
					if (shipPrice != null) {
						TextView priceText = (TextView) view.findViewById(R.id.textview_price);
						priceText.setText(shipPrice.getFormattedPrice());
					}
					view.setTag(shipOption);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onClickShippingMethod(v);
						}
					});
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The bottom margin is 10 pixels, because LayoutParams margins are in pixels.
					params.bottomMargin = 10;
					shippingMethodsContainer.addView(view, params);
				}
			}
		}
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.REQUEST_CODE_CHECKOUT) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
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

	public void onClickFindShippingMethod(View view) {

		firstName = firstNameInput.getText().toString();
		if (firstName.length() == 0) {
			showToast(getString(R.string.empty_first_name));
			return;
		}

		lastName = lastNameInput.getText().toString();
		if (lastName.length() == 0) {
			showToast(getString(R.string.empty_last_name));
			return;
		}

		email = emailInput.getText().toString();
		if (email.length() == 0) {
			showToast(getString(R.string.empty_email));
			return;
		}

		state = stateInput.getText().toString();
		if (state.length() == 0) {
			showToast(getString(R.string.empty_state));
			return;
		}

		zipCode = zipInput.getText().toString();
		if (zipCode.length() == 0) {
			showToast(getString(R.string.empty_zip_code));
			return;
		}

		city = cityInput.getText().toString();
		if (city.length() == 0) {
			showToast(getString(R.string.empty_city));
			return;
		}

		address1 = address1Input.getText().toString();
		if (address1.length() == 0) {
			showToast(getString(R.string.empty_address1));
			return;
		}

		address2 = address2Input.getText().toString();

		businessAddress = businessCheckBox.isChecked();

		areaNum = areaNumInput.getText().toString();
		if (areaNum.length() == 0) {
			showToast(getString(R.string.empty_area_num));
			return;
		}

		telephoneNum = telephoneInput.getText().toString();
		if (telephoneNum.length() == 0) {
			showToast(getString(R.string.empty_telephone_num));
			return;
		}

		ArrayList<CartItem> shoppingCartItems = getShoppingCart().getItems();
		String sku, country, lang, postalCode, stateStr, currency;
		int quantity;

		ArrayList<SkuQuantityPair> skuQuantityList = new ArrayList<SkuQuantityPair>();
		for (CartItem shoppingCartItem : shoppingCartItems) {
			sku = shoppingCartItem.getProductVariant().getSku();
			quantity = shoppingCartItem.getQuantity();
			skuQuantityList.add(new SkuQuantityPair(sku, quantity));
		}

		currency = getCurrency().getCode();
		postalCode = zipCode;
		country = getCountry().getCode();
		lang = getLanguageCode();
		stateStr = state;

		// Country, currency and language come from the activity, not from the form.
		ShippingPricesRequest request = new ShippingPricesRequest(postalCode, country, stateStr, currency, lang,
				skuQuantityList);
		// Only the success reply is handled here; it stores the response and adds the option rows.
		RestRequests.loadShippingPrices(request, this, new RequestCallback<ShippingPricesResponse>() {

			@Override
			public void onResult(ShippingPricesResponse response) {
				ActivityShippingAddress.this.shippingResponse = response;
				ActivityShippingAddress.this.showShippingOptions();
			}

		});
		// The button is hidden as soon as the request is sent, before any reply, and onResume
		// shows it again.
		findViewById(R.id.button_find_shipping_method).setVisibility(View.GONE);
	}

	public void onClickProceed(View view) {
		Log.d(getClass().getSimpleName(), "onClickProceed, needs to be implemented");
	}

	/**
	 * A row with no ShipOption tag gives a ShipInfo with no option id or price. An option with no
	 * price leaves the price unset.
	 */
	public void onClickShippingMethod(View view) {

		ShipOption shipOption = (ShipOption) view.getTag();

		Intent intent = new Intent(this, ActivityPaymentMethod.class);
		ShipInfo shipInfo = new ShipInfo();
		if (shipOption != null) {
			shipInfo.setShippingOptionId(shipOption.getId());
			if (shipOption.getPrice() != null) {
				shipInfo.setShippingPrice(shipOption.getPrice().getPrice());
			}
		}
		shipInfo.setFirstName(firstName);
		shipInfo.setLastName(lastName);
		shipInfo.setEmail(email);
		shipInfo.setState(state);
		shipInfo.setCountryCode(getCountry().getCode());
		shipInfo.setZipCode(zipCode);
		shipInfo.setCity(city);
		shipInfo.setAddress1(address1);
		shipInfo.setAddress2(address2);
		shipInfo.setBusinessAddress(businessAddress);
		shipInfo.setAreaNum(areaNum);
		shipInfo.setTelephoneNum(telephoneNum);
		intent.putExtra("SHIP_INFO", shipInfo);

		// The request code lets onActivityResult close this screen after a successful checkout.
		startActivityForResult(intent, Constants.REQUEST_CODE_CHECKOUT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipping_address);

		shippingMethodsContainer = (LinearLayout) findViewById(R.id.layout_shipping_methods_container);

		firstNameInput = (EditText) findViewById(R.id.edittext_first_name);
		lastNameInput = (EditText) findViewById(R.id.edittext_last_name);
		emailInput = (EditText) findViewById(R.id.edittext_email);
		stateInput = (EditText) findViewById(R.id.edittext_state);
		zipInput = (EditText) findViewById(R.id.edittext_zip_code);
		cityInput = (EditText) findViewById(R.id.edittext_city);
		address1Input = (EditText) findViewById(R.id.edittext_address_1);
		address2Input = (EditText) findViewById(R.id.edittext_address_2);
		businessCheckBox = (CheckBox) findViewById(R.id.checkbox_business_address);
		areaNumInput = (EditText) findViewById(R.id.edittext_area_num);
		telephoneInput = (EditText) findViewById(R.id.edittext_telephone_num);

	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance(this).trackScreen("UNUSED Shipping Address");

		shippingMethodsContainer.removeAllViews();
		findViewById(R.id.button_find_shipping_method).setVisibility(View.VISIBLE);
	}

}
