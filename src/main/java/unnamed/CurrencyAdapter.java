/*
 * Gives NameFilterAdapter a combined name-and-code string for filtering, and shows the two parts
 * in separate views of item_currency.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.Currency;

/**
 * Currencies by name with their code, filtered by name or code.
 */
public class CurrencyAdapter extends NameFilterAdapter<Currency> {

	public CurrencyAdapter(Context context, ArrayList<Currency> currencies) {
		super(context, currencies);
	}

	@Override
	protected String getName(Currency currency) {
		// Joined with a space so a query can match either part: a name Euro with code EUR gives
		// "Euro EUR".
		return currency.getName() + " " + currency.getCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_currency, parent, false);
		}
		Currency currency = getItem(position);
		((TextView) convertView.findViewById(R.id.textview_name)).setText(currency.getName());
		((TextView) convertView.findViewById(R.id.textview_code)).setText(currency.getCode());
		return convertView;
	}
}
