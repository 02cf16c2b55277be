/*
 * Lets the user pick a currency from a list loaded over the network, narrowed by a search field.
 * onCreate wires the tap, search and keyboard handlers and then requests the currencies; the
 * adapter is installed only when the result arrives. A tap stores that currency, returns RESULT_OK
 * and closes the screen.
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

import print.io.beans.Currency;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.CurrencyAdapter;
import unnamed.RequestCallback;
import unnamed.RestRequests;

public class ActivityCurrency extends ActivitySideMenu {

	private ListView currencyList;
	private EditText searchField;
	private TextWatcher searchWatcher;

	@Override
	public void onClickClearText(View v) {
		searchField.setText("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_currency);

		findViewById(R.id.layout_back_button).setOnClickListener(this);

		currencyList = (ListView) findViewById(R.id.listview_choose_currency);
		currencyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter currently set on the list, not from the loaded
				// result directly.
				Currency currency = (Currency) currencyList.getAdapter().getItem(position);
				if (currency != null) {
					// Only the currency changes here; unlike the country screen, the country and
					// the play_video flag are left untouched.
					setCurrency(currency);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		searchWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Before the currencies load the list has no adapter, so typing does nothing until
				// the result arrives.
				if (currencyList.getAdapter() != null) {
					((CurrencyAdapter) currencyList.getAdapter()).getFilter().filter(s);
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
				// Done, IME_NULL or an Enter key event hides the keyboard and consumes the action;
				// anything else returns false.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Clear focus of the EditView when the user
					// clicks Done
					v.clearFocus();
					AppUtils.hideKeyboard(ActivityCurrency.this, searchField);
					return true;
				}
				return false;
			}
		});
		RestRequests.loadAllCurrencies(this, new RequestCallback<ArrayList<Currency>>() {
			@Override
			public void onResult(ArrayList<Currency> result) {
				// Each result replaces the adapter; text already in the search field is not
				// applied to it until the next edit.
				currencyList.setAdapter(new CurrencyAdapter(ActivityCurrency.this, result));
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes the watcher registered in onCreate.
		searchField.removeTextChangedListener(searchWatcher);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance(this).trackScreen("Select Currency");
	}
}
