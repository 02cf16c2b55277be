/*
 * Adds the product name and a text color to NameFilterAdapter, which filters by that same name;
 * getView binds the filtered product at each position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.Product;

/**
 * Product names for a search, in the given text color (-1 is white, for the side menu).
 */
public class SearchProductAdapter extends NameFilterAdapter<Product> {

	private final int textColor;

	public SearchProductAdapter(Context context, ArrayList<Product> products, int textColor) {
		super(context, products);
		this.textColor = textColor;
	}

	@Override
	protected String getName(Product product) {
		return product.getName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_product, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.textview_name);
		// getItem reads the filtered list, so positions follow what the search shows.
		name.setText(getItem(position).getName());
		// The color is set on every bind, so a recycled row never keeps an earlier color.
		name.setTextColor(textColor);
		return convertView;
	}
}
