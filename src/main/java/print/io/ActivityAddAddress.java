/*
 * Edits one entry in the address list kept by Address.loadAddresses and Address.saveAddresses, or
 * adds a new one. onCreate loads that list, decides which entry is being edited and which country
 * applies, then fills the state choices and the fields. onClickSave checks the required fields,
 * builds an Address and sends it to RestRequests.validateAddress. Only a successful result with a
 * high enough score reaches keep, which writes the whole list back. addresses, addressIndex,
 * countryCode and states are set in onCreate and read again when saving.
 */
package print.io;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.State;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Result;

import unnamed.AnalyticsTracker;
import unnamed.RequestCallback;
import unnamed.RestRequests;

/**
 * Address form. ADDRESS_TO_EDIT is the index of a stored address to edit, or -1 for a new one in
 * the app's country. US and Canadian addresses pick their state from a list. Saving replaces or
 * appends the address in the stored list and answers RESULT_OK; back answers RESULT_CANCELED.
 */
public class ActivityAddAddress extends ActivitySideMenu {

	private EditText firstNameInput, lastNameInput, emailInput, stateInput, zipInput, cityInput,
			address1Input, address2Input, areaNumInput, telephoneInput;
	private CheckBox businessCheckBox;
	private Spinner stateSpinner;
	/**
	 * The states of countryCode. An empty list means the free-text state field is used; a
	 * non-empty one means the spinner is used instead.
	 */
	private List<State> states;
	private List<Address> addresses;
	/**
	 * -1 makes keep append the address; any other value is the position in addresses that keep
	 * replaces.
	 */
	private int addressIndex;
	/**
	 * An edited address keeps its own country even when the app is set to a different one.
	 */
	private String countryCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);

		firstNameInput = (EditText) findViewById(R.id.edittext_first_name);
		lastNameInput = (EditText) findViewById(R.id.edittext_last_name);
		emailInput = (EditText) findViewById(R.id.edittext_email);
		stateInput = (EditText) findViewById(R.id.edittext_state);
		stateSpinner = (Spinner) findViewById(R.id.spinner_state);
		zipInput = (EditText) findViewById(R.id.edittext_zip_code);
		cityInput = (EditText) findViewById(R.id.edittext_city);
		address1Input = (EditText) findViewById(R.id.edittext_address_1);
		address2Input = (EditText) findViewById(R.id.edittext_address_2);
		businessCheckBox = (CheckBox) findViewById(R.id.checkbox_business_address);
		areaNumInput = (EditText) findViewById(R.id.edittext_area_num);
		telephoneInput = (EditText) findViewById(R.id.edittext_telephone_num);

		addresses = Address.loadAddresses(this);
		addressIndex = getIntent().getIntExtra("ADDRESS_TO_EDIT", -1);
		// An index out of range, for example 5 when 3 addresses are stored, is treated as a new
		// address. Resetting it to -1 makes keep append rather than call set on a missing
		// position.
		Address address = addressIndex >= 0 && addressIndex < addresses.size() ? addresses.get(addressIndex) : null;
		if (address == null) {
			addressIndex = -1;
		}
		// For a foreign edited address the label shows its raw code, because only the app's own
		// country has a name at hand here.
		countryCode = address != null ? address.getCountryCode() : getCountry().getCode();
		((TextView) findViewById(R.id.textview_country)).setText(countryCode.equalsIgnoreCase(getCountry().getCode()) ? getCountry().getName() : countryCode);

		states = State.filterStates(State.loadStates(this), countryCode);
		// With a state list the spinner replaces the text field. stateInput is still filled later
		// but stays hidden, and onClickSave then reads the spinner.
		if (states.size() > 0) {
			List<String> names = new ArrayList<String>();
			for (State state : states) {
				names.add(state.getName());
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			stateSpinner.setAdapter(adapter);
			stateSpinner.setVisibility(View.VISIBLE);
			stateInput.setVisibility(View.GONE);
		}

		if (address != null) {
			firstNameInput.setText(address.getFirstName());
			lastNameInput.setText(address.getLastName());
			emailInput.setText(address.getEmail());
			stateInput.setText(address.getState());
			// States are matched by code, ignoring case. With no match the spinner keeps its
			// default position; if several codes match, the last one wins.
			for (int i = 0; i < states.size(); i++) {
				if (states.get(i).getCode().equalsIgnoreCase(address.getState())) {
					stateSpinner.setSelection(i);
				}
			}
			zipInput.setText(address.getPostalCode());
			cityInput.setText(address.getCity());
			address1Input.setText(address.getLine1());
			address2Input.setText(address.getLine2());
			businessCheckBox.setChecked(address.isBusinessAddress());
			// The phone is stored as area code, a space and the number.
			String phone = address.getPhone() != null ? address.getPhone() : "";
			// "555 1234" splits into area "555" and number "1234". A phone with no space gives an
			// empty area field and puts the whole string in the number field, because substring(0)
			// returns it unchanged.
			int space = phone.indexOf(' ');
			areaNumInput.setText(space < 0 ? "" : phone.substring(0, space));
			telephoneInput.setText(phone.substring(space + 1));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance(this).trackScreen("Add Address");
	}

	/**
	 * Only a zero-length text counts as empty, so a field holding only spaces passes. The toast is
	 * shown as a side effect of the check.
	 */
	private boolean isEmpty(EditText input, int messageId) {
		if (input.getText().toString().length() == 0) {
			Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * Stops at the first empty required field with a toast, in screen order, as the shipping
	 * address form does. A filled address is kept only once the shop has checked it.
	 */
	public void onClickSave(View view) {
		if (isEmpty(firstNameInput, R.string.empty_first_name) || isEmpty(lastNameInput, R.string.empty_last_name)
				|| isEmpty(emailInput, R.string.empty_email)
				|| (states.size() == 0 && isEmpty(stateInput, R.string.empty_state))
				|| isEmpty(zipInput, R.string.empty_zip_code) || isEmpty(cityInput, R.string.empty_city)
				|| isEmpty(address1Input, R.string.empty_address1) || isEmpty(areaNumInput, R.string.empty_area_num)
				|| isEmpty(telephoneInput, R.string.empty_telephone_num)) {
			return;
		}
		// From the spinner the state's code is stored, not its name, which is what onCreate
		// compares against when editing.
		String state = states.size() > 0 ? states.get(stateSpinner.getSelectedItemPosition()).getCode() : stateInput.getText().toString();
		// The phone is joined as area, a space and the number: the same format onCreate splits
		// apart.
		final Address address = new Address(firstNameInput.getText().toString(), lastNameInput.getText().toString(),
				address1Input.getText().toString(), address2Input.getText().toString(), cityInput.getText().toString(),
				state, countryCode, zipInput.getText().toString(), businessCheckBox.isChecked(),
				areaNumInput.getText().toString() + " " + telephoneInput.getText().toString(), emailInput.getText().toString());
		// The progress indicator stays up until one of the two callbacks dismisses it.
		showProgress();
		RestRequests.validateAddress(address, this, new RequestCallback<Result>() {
			@Override
			public void onResult(Result result) {
				dismissProgress();
				// Both the success flag and a score at or above the threshold are needed.
				// Otherwise the form stays open with the user's input so it can be corrected.
				if (result.isSuccess() && result.getScore() >= Constants.ADDRESS_VERIFICATION_SCORE_CONSTANT) {
					keep(address);
				} else {
					Toast.makeText(ActivityAddAddress.this, R.string.address_not_verified, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure() {
				dismissProgress();
				Toast.makeText(ActivityAddAddress.this, R.string.internet_connection_error, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Replaces or appends the address, saves the entire list back and reports RESULT_OK to the
	 * caller before closing.
	 */
	private void keep(Address address) {
		if (addressIndex >= 0) {
			addresses.set(addressIndex, address);
		} else {
			addresses.add(address);
		}
		Address.saveAddresses(this, addresses);
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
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
