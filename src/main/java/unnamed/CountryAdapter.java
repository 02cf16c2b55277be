/*
 * Gives NameFilterAdapter the country name to filter on and draws each row from item_country with
 * the name and flag image.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.Country;
import print.io.imageloader.MyImageView;

/**
 * Countries with their flags, filtered by name.
 */
public class CountryAdapter extends NameFilterAdapter<Country> {

	private final int flagSize;

	public CountryAdapter(Context context, ArrayList<Country> countries) {
		super(context, countries);
		// The flag's load size is the browse_flag_width dimension in pixels, read once.
		flagSize = context.getResources().getDimensionPixelSize(R.dimen.browse_flag_width);
	}

	@Override
	protected String getName(Country country) {
		return country.getName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_country, parent, false);
		}
		Country country = getItem(position);
		((TextView) convertView.findViewById(R.id.textview_name)).setText(country.getName());
		// Flags load on every bind with placeholder_flag passed, so a recycled row switches to the
		// new country's flag.
		ImageLoader.loadImage(context, country.getFlagUrl(), (MyImageView) convertView.findViewById(R.id.imageview_flag),
				R.drawable.placeholder_flag, flagSize, null);
		return convertView;
	}
}
