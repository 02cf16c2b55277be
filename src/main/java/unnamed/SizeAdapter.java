/*
 * Binds each variant to a row: the print size taken from its options, and the price text from its
 * price info. The variant list is used as given, and the activity supplies both the inflater
 * context and the current country.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.ActivitySideMenu;
import print.io.R;
import print.io.beans.CountryCode;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;

/**
 * Rows of print sizes: the "Print Size" value (cm outside the US when there is one) and the
 * variant's price. getItem gives the variant.
 */
public class SizeAdapter extends BaseAdapter {
	private final ActivitySideMenu activity;
	private final ArrayList<ProductVariant> variants;

	public SizeAdapter(ActivitySideMenu activity, ArrayList<ProductVariant> variants) {
		this.activity = activity;
		this.variants = variants;
	}

	@Override
	public int getCount() {
		return variants.size();
	}

	@Override
	public ProductVariant getItem(int position) {
		return variants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_print_size, parent, false);
		}
		ProductVariant variant = variants.get(position);
		String size = "";
		// The first option whose name matches "Print Size", in any case, decides the text; with
		// none, the row shows "", which also clears a recycled row.
		for (Option option : variant.getOptions()) {
			if (option.getName().equalsIgnoreCase("Print Size")) {
				// US customers get the plain value. Elsewhere the cm value is used unless it is
				// empty, so a variant without one still shows its plain size.
				boolean imperial = CountryCode.US.equalsCode(activity.getCountry().getCode())
						|| StringUtils.isEmpty(option.getCmValue());
				size = imperial ? option.getValue() : option.getCmValue();
				break;
			}
		}
		((TextView) view.findViewById(R.id.textview_print_size)).setText(size);
		((TextView) view.findViewById(R.id.textview_print_price)).setText(variant.getPriceInfo().getFormattedPrice());
		return view;
	}
}
