/*
 * Lets the user pick a shipping country from a list loaded over the network, filtered by a search
 * field, and saves the country with its currency. onCreate seeds the pending country and currency
 * from the stored values, wires the list, search and keyboard handlers, and then requests the
 * countries. The result goes through setCountries, which sorts the countries, installs the adapter
 * and, if a country is already set, asks whether to keep it. A tap writes the pending pair through
 * applySelectionAndFinish, straight away or after a warning when the cart would be affected.
 */
package print.io;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import print.io.beans.Country;
import print.io.beans.Currency;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.ConfirmDialog;
import unnamed.CountryAdapter;
import unnamed.DialogUtil;
import unnamed.InformationDialog;
import unnamed.RequestCallback;
import unnamed.RestRequests;
import unnamed.ShippingConfirmDialog;
import unnamed.StringUtils;

public class ActivityCountry extends ActivitySideMenu {

	/** Track which country is selected */
	private Country selectedCountry;
	/** Track which currency is selected */
	private Currency selectedCurrency;

	private EditText searchField;
	private ListView countryList;
	private TextWatcher searchWatcher;

	/**
	 * Stores the pending country and currency and closes the screen. Nothing happens unless both
	 * are non-null. commit() writes play_video synchronously before finish(). RESULT_OK lets the
	 * caller close its side menu.
	 */
	private void applySelectionAndFinish() {
		if (selectedCountry != null && selectedCurrency != null) {
			// Set the new Country and Currency
			setCountry(selectedCountry);
			setCurrency(selectedCurrency);
			// Don't play the help video
			getAppPrefs().edit().putBoolean("play_video", false).commit();
			setResult(RESULT_OK);
			this.finish();
		}
	}

	/**
	 * Sorts the list in place, so the caller's list is reordered too. Because onCreate seeds
	 * selectedCountry from getCountry(), the keep-current-country dialog appears on every load
	 * once a country has been stored.
	 */
	private void setCountries(ArrayList<Country> countries) {
		/** Sort country names in alphabetical order before loading them */
		Collections.sort(countries, new Comparator<Country>() {

			public int compareCountries(Country country1, Country country2) {
				// String.compareTo compares UTF-16 code units, so the order is case-sensitive and
				// all uppercase letters sort before lowercase ones. For example, "Zambia" sorts
				// before "bhutan". A country with a null name throws here.
				return (country1.getName().compareTo(country2.getName()));
			};

			@Override
			public int compare(Country o1, Country o2) {
				return compareCountries(o1, o2);
			}
		});
		countryList.setAdapter(new CountryAdapter(this, countries));
		// A search typed before the list arrived is cleared. Setting the text fires searchWatcher,
		// which filters the new adapter with an empty string.
		if (!StringUtils.isEmpty(searchField.getText().toString())) {
			searchField.setText("");
		}
		if (selectedCountry != null) {
			ShippingConfirmDialog dialog = new ShippingConfirmDialog();
			dialog.setMessage(getString(R.string.shipping_to, selectedCountry.getName()));
			dialog.setListener(new ConfirmDialog.OnConfirmListener() {
				@Override
				public void onConfirm(boolean confirmed) {
					if (confirmed) {
						// Confirming closes the screen without calling setResult, so the caller
						// receives the default RESULT_CANCELED and nothing new is stored.
						finish();
					}
				}
			});
			dialog.show(getSupportFragmentManager(), ActivityCountry.class.getName());
		}
	}

	@Override
	public void onClickClearText(View v) {
		searchField.setText("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country);

		// Seeding both fields lets a same-country tap or the dialog path reach
		// applySelectionAndFinish with both values non-null.
		selectedCountry = getCountry();
		selectedCurrency = getCurrency();

		findViewById(R.id.layout_back_button).setOnClickListener(this);

		countryList = (ListView) findViewById(R.id.listview_choose_country);
		countryList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Country country = (Country) countryList.getAdapter().getItem(position);
				if (country != null) {
					// Applies at once when no country is stored yet, when the same code is tapped
					// again, or when the cart is empty. For example, switching from one country to
					// another with two cart items shows the warning first.
					if (selectedCountry == null
							|| country.getCode().equals(selectedCountry.getCode())
							|| getShoppingCart().getItems().size() <= 0) {
						selectedCountry = country;
						selectedCurrency = country.getCurrency();
						applySelectionAndFinish();
					} else {
						// The dialog is shown before the fields below are assigned. This still
						// works because onDismissed reads selectedCountry and selectedCurrency
						// only when it fires. Any dismissal applies the new choice.
						DialogUtil.showInformationDialog(ActivityCountry.this, getString(R.string.change_country_notification), new InformationDialog.OnDismissListener() {
							@Override
							public void onDismissed() {
								applySelectionAndFinish();
							}
						});
						selectedCountry = country;
						selectedCurrency = country.getCurrency();
					}
				}
			}
		});
		searchWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is null until loadAllCountries answers, so text typed earlier
				// filters nothing; setCountries then clears it.
				if (countryList.getAdapter() != null) {
					((CountryAdapter) countryList.getAdapter()).getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		};
		searchField = (EditText) findViewById(R.id.edittext_search);
		searchField.addTextChangedListener(searchWatcher);
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any of the three signals counts as Done: the Done action, IME_NULL, or an Enter
				// key event. Returning true consumes the event; other actions return false and get
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Clear focus of the EditView when the user clicks Done
					v.clearFocus();
					AppUtils.hideKeyboard(ActivityCountry.this, searchField);
					return true;
				}
				return false;
			}
		});
		RestRequests.loadAllCountries(this, new RequestCallback<ArrayList<Country>>() {
			@Override
			public void onResult(ArrayList<Country> result) {
				setCountries(result);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Detaches the watcher added in onCreate so it no longer fires on this field once the
		// activity is destroyed.
		searchField.removeTextChangedListener(searchWatcher);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen records the view again.
		AnalyticsTracker.getInstance(this).trackScreen("Select Country");
	}
}
