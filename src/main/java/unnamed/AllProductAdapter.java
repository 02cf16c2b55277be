/*
 * Reuses the featured-product grid with the item_all_product layout and half the screen width as
 * its size. The only change is which image URL a product supplies.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.Currency;
import print.io.beans.Product;

/**
 * The all-products grid (two columns): each product's grid image, name and starting price.
 */
public class AllProductAdapter extends FeaturedProductAdapter {

	public AllProductAdapter(Context context, ArrayList<Product> products, Currency currency) {
		super(context, products, currency, R.layout.item_all_product, AppUtils.getHalfScreenWidth(context));
	}

	@Override
	protected String getImageUrl(Product product) {
		// Replaces the inherited image choice with the product's grid image.
		return product.getGridImage();
	}
}
