/*
 * Inflates one layout per product and fills in the name, the price or "coming soon", an optional
 * description and an image. The public constructor uses the featured layout and requests images at
 * the screen width. Subclasses choose a different layout, image size or image URL through the
 * protected constructor and getImageUrl.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.imageloader.MyImageView;

/**
 * The featured products list: each product's featured image, name, short description and
 * starting price in the given currency ("coming soon" instead of a price where it applies).
 */
public class FeaturedProductAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Product> products;
	private final Currency currency;
	private final int layoutId;
	private final int imageSize;

	public FeaturedProductAdapter(Context context, ArrayList<Product> products, Currency currency) {
		// The image is requested at the screen width in pixels.
		this(context, products, currency, R.layout.item_featured_product, AppUtils.getScreenWidth(context));
	}

	protected FeaturedProductAdapter(Context context, ArrayList<Product> products, Currency currency, int layoutId,
			int imageSize) {
		this.context = context;
		// A null list counts as empty, so getCount returns 0 instead of throwing.
		this.products = products != null ? products : new ArrayList<Product>();
		this.currency = currency;
		this.layoutId = layoutId;
		this.imageSize = imageSize;
	}

	protected String getImageUrl(Product product) {
		return product.getFeaturedImage();
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Product getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The product id doubles as the row id.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		// For coming-soon products the price info is never read, so the price is only used when a
		// price is shown.
		Product product = getItem(position);
		((TextView) convertView.findViewById(R.id.textview_product_name)).setText(product.getName());
		((TextView) convertView.findViewById(R.id.textview_product_price)).setText(product.isComingSoon() ? context
				.getString(R.string.coming_soon) : context.getString(R.string.starting_at,
				PriceFormatter.formatPrice(currency, product.getPriceInfo().getPrice())));
		TextView description = (TextView) convertView.findViewById(R.id.textview_product_description);
		// Layouts without a description view are allowed; the description is then skipped.
		if (description != null) {
			description.setText(product.getShortDescription());
		}
		// The placeholder shows until the image is loaded at imageSize.
		ImageLoader.loadImage(context, getImageUrl(product), (MyImageView) convertView.findViewById(R.id.imageview_product),
				R.drawable.placeholder_featured, imageSize, null);
		return convertView;
	}
}
