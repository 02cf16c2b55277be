/*
 * Reads the cart afresh on every call, so updateCart plus notifyDataSetChanged is how new contents
 * appear. getView recycles ShoppingCartItemView rows, binds each one to its current item and the
 * shared CartItemListener, then loads the product image and fills the texts.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import print.io.PIO;
import print.io.R;
import print.io.beans.Currency;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.imageloader.MyImageView;
import print.io.view.swipe.ShoppingCartItemView;

/**
 * One ShoppingCartItemView per cart item: preview, name, line price and quantity.
 */
public class CartAdapter extends BaseAdapter {

	private final Activity activity;
	private final ShoppingCartItemView.CartItemListener listener;
	private final Currency currency;
	private final int imageSize;
	private ShoppingCart cart;

	public CartAdapter(Activity activity, ShoppingCartItemView.CartItemListener listener, ShoppingCart cart, Currency currency) {
		this.activity = activity;
		this.listener = listener;
		this.cart = cart;
		this.currency = currency;
		// Thumbnails are a quarter of the screen width, as on the other checkout screens.
		imageSize = AppUtils.getScreenWidth(activity) / 4;
	}

	public void updateCart(ShoppingCart cart) {
		this.cart = cart;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cart.getItems().size();
	}

	@Override
	public CartItem getItem(int position) {
		return cart.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a slot in the list rather than a particular item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShoppingCartItemView row = (ShoppingCartItemView) convertView;
		if (row == null) {
			row = (ShoppingCartItemView) LayoutInflater.from(activity).inflate(R.layout.list_item_shopping_cart, parent, false);
			// Checked only when a row is inflated; recycled rows keep the visibility they were
			// given then.
			if (PIO.isEditButtonHiddenInShoppingCart()) {
				row.findViewById(R.id.layout_edit).setVisibility(View.GONE);
			}
		}
		CartItem item = getItem(position);
		row.bind(item, listener);
		// The image load passes 0 and imageSize. The price shown is the line total, item price
		// times quantity, formatted in the adapter's currency: 4.50 at quantity 3 gives 13.50. The
		// quantity goes through String.valueOf because setText with an int is read as a resource
		// id.
		ImageLoader.loadImage(activity, item.getProductImage(), (MyImageView) row.findViewById(R.id.imageview_shopping_cart), 0, imageSize, null);
		((TextView) row.findViewById(R.id.textview_item_name)).setText(item.getProductName());
		((TextView) row.findViewById(R.id.textview_shopping_cart_price)).setText(PriceFormatter.formatPrice(currency, item.getPrice() * item.getQuantity()));
		((TextView) row.findViewById(R.id.textview_shopping_cart_quantity)).setText(String.valueOf(item.getQuantity()));
		return row;
	}
}
