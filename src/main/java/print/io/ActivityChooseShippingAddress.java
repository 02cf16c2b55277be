/*
 * Lists the shipping addresses saved on the device and lets the user pick, edit, delete or add
 * one. Each resume reloads the saved addresses; if there are none, it opens the add-address screen
 * for a result, and otherwise it fetches the country list once and hands it to a list adapter. The
 * adapter reports swipe actions back through the listener methods. Selecting an address in another
 * country first asks for confirmation and switches the current country. Cancelling an add-address
 * screen that was started for a result closes this screen as well.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Country;
import print.io.beans.productvariants.Address;
import print.io.view.swipe.SwipeItemView;

import unnamed.AddressListAdapter;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsTracker;
import unnamed.ConfirmDialog;
import unnamed.DialogUtil;
import unnamed.RequestCallback;
import unnamed.RestRequests;

public class ActivityChooseShippingAddress extends ActivitySideMenu implements SwipeItemView.SwipeListener<Address> {

	private List<Address> addresses;
	private AddressListAdapter adapter;
	private ArrayList<Country> countries;

	/**
	 * Creates the adapter once, with the country list fetched in onResume, then reloads addresses
	 * from storage on every call so the list matches the last save.
	 */
	private void showAddresses() {
		if (adapter == null) {
			adapter = new AddressListAdapter(this, this, countries);
			((ListView) findViewById(R.id.listview_addresses)).setAdapter(adapter);
		}

		addresses = Address.loadAddresses(this);
		adapter.setAddresses(addresses);
	}

	private void proceedWithAddress(Address address) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Addresses", "Shipping Address - Use Existing", "Shipping Address - Use Existing", 0l));
		Intent shipmentIntent = new Intent(this, ActivityShipmentReview.class);
		// Shipment review receives the address as its index in the loaded list, not the object
		// itself.
		shipmentIntent.putExtra("CHOSEN_ADDRESS", addresses.indexOf(address));
		startActivity(shipmentIntent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void setOutsideTouchListener(View.OnTouchListener onTouchListener) {
		findViewById(R.id.view_outside).setOnTouchListener(onTouchListener);
	}

	@Override
	public void onDelete(final Address address) {
		DialogUtil.showConfirmDialog(this, getString(R.string.delete_address), new ConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm(boolean confirmed) {
				if (confirmed) {
					// The shortened list is saved before the view is rebuilt, because
					// showAddresses reloads from storage.
					addresses.remove(address);
					Address.saveAddresses(ActivityChooseShippingAddress.this, addresses);
					showAddresses();
					
					// Started with the request code of onResume's redirect, so cancelling it closes
					// this screen too.
					if (addresses == null || addresses.size() == 0) {
						// Redirect user to the add address page when he does not have any addresses on his phone.
						Intent editIntent = new Intent(ActivityChooseShippingAddress.this, ActivityAddAddress.class);
						editIntent.putExtra("ADDRESS_TO_EDIT", -1);
						startActivityForResult(editIntent, Constants.REQUEST_CODE_ADDRESS);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
		});
	}

	@Override
	public void onEdit(Address updatedAddress) {
		Intent editIntent = new Intent(this, ActivityAddAddress.class);
		editIntent.putExtra("ADDRESS_TO_EDIT", addresses.indexOf(updatedAddress));
		startActivity(editIntent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onSelect(final Address address) {
		// An address in the current country proceeds at once; any other needs the user's consent,
		// after which the current country is switched to the address's country.
		if (address.getCountryCode().equalsIgnoreCase(this.getCountry().getCode())) {
			this.proceedWithAddress(address);
		} else {
			DialogUtil.showConfirmDialog(this, getString(R.string.ship_to_different_country), new ConfirmDialog.OnConfirmListener() {
				@Override
				public void onConfirm(boolean ok) {
					if (ok) {
						ActivityChooseShippingAddress.this.setCountry(Country.findByCode(countries, address.getCountryCode()));
						proceedWithAddress(address);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the redirect started with REQUEST_CODE_ADDRESS closes this screen on cancel; the
		// add button's screen is started without a result.
		if (requestCode == Constants.REQUEST_CODE_ADDRESS && resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickAddAddress(View view) {
		AnalyticsTracker.getInstance(this).track(new AnalyticsEvent("Addresses", "Shipping Address - Create New", "Shipping Address - Create New", 0l));
		Intent editIntent = new Intent(this, ActivityAddAddress.class);
		// -1 asks the editor for a new address rather than an existing one.
		editIntent.putExtra("ADDRESS_TO_EDIT", -1);
		startActivity(editIntent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onClickHelp(View view) {
		DialogUtil.showHelpDialog(this, getString(R.string.pop_up_select_address_page), null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_shipping_address);
	}

	@Override
	protected void onResume() {
		super.onResume();

		addresses = Address.loadAddresses(this);

		if (addresses == null || addresses.size() == 0) {
			// Redirect user to the add address page when he does not have any addresses on his phone.
			Intent editIntent = new Intent(this, ActivityAddAddress.class);
			editIntent.putExtra("ADDRESS_TO_EDIT", -1);
			startActivityForResult(editIntent, Constants.REQUEST_CODE_ADDRESS);
			// Returning here skips the country load and screen tracking while the redirect is
			// open.
			return;
		}

		// Countries are fetched once per activity instance, and the addresses are shown only after
		// they arrive, since the adapter is built with them.
		if (countries == null) {
			RestRequests.loadAllCountries(this, new RequestCallback<ArrayList<Country>>() {
				@Override
				public void onResult(ArrayList<Country> loadedCountries) {
					countries = loadedCountries;
					showAddresses();
				}
			});
		} else {
			showAddresses();
		}

		AnalyticsTracker.getInstance(this).trackScreen("Choose Shipping Address");
	}

}
