/*
 * Feeds a list from a replaceable address list. getView reuses or inflates a list_item_address
 * row, binds it to its address and the shared swipe listener, then fills its text views. Every row
 * shares one listener, so its callbacks rely on the address argument to tell rows apart. countries
 * is used only to look up a name from a code.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.R;
import print.io.beans.Country;
import print.io.beans.productvariants.Address;
import print.io.view.swipe.SwipeItemView;

/**
 * Stored addresses as swipe rows (tap selects, the actions edit or delete). The country line
 * shows the country's name when the list knows its code, else the code.
 */
public class AddressListAdapter extends BaseAdapter {

	private final Activity activity;
	private final SwipeItemView.SwipeListener<Address> listener;
	private final ArrayList<Country> countries;
	/**
	 * Starts empty, so getCount is 0 before setAddresses. setAddresses then keeps the caller's
	 * list object itself, so later changes to that list show after notifyDataSetChanged.
	 */
	private List<Address> addresses = new ArrayList<Address>();

	public AddressListAdapter(Activity activity, SwipeItemView.SwipeListener<Address> listener, ArrayList<Country> countries) {
		this.activity = activity;
		this.listener = listener;
		this.countries = countries;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Address getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list is reordered.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. The cast holds only while list_item_address has a
		// SwipeItemView as its root.
		SwipeItemView<Address> row = (SwipeItemView<Address>) convertView;
		if (row == null) {
			row = (SwipeItemView<Address>) LayoutInflater.from(activity).inflate(R.layout.list_item_address, parent, false);
		}
		Address address = getItem(position);
		// Binding first closes a recycled row that was left open, before its texts are replaced.
		row.bind(address, listener);
		// When no country is found (null), the country line shows the raw code instead of a name.
		Country country = Country.findByCode(countries, address.getCountryCode());
		((TextView) row.findViewById(R.id.textview_name)).setText(PriceFormatter.formatFullName(address.getFirstName(), address.getLastName()));
		((TextView) row.findViewById(R.id.textview_address)).setText(address.getLine1());
		((TextView) row.findViewById(R.id.textview_city_zip)).setText(PriceFormatter.formatCityLine(address.getCity(), address.getState(), address.getPostalCode()));
		((TextView) row.findViewById(R.id.textview_country)).setText(country != null ? country.getName() : address.getCountryCode());
		((TextView) row.findViewById(R.id.textview_shipping_number)).setText(address.getPhone());
		return row;
	}
}
