/*
 * Adapts a cart row's swipe and button events to CartItemListener, renaming each swipe callback to
 * its cart meaning. bind must run for every displayed item, because it replaces all of the row's
 * listeners.
 */
package print.io.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import print.io.R;
import print.io.beans.cart.CartItem;

/**
 * Cart row: a swipe row whose tap edits the item and whose delete asks to remove it, plus an edit
 * button and minus/plus buttons that report the new quantity (0 asks to remove).
 */
public class ShoppingCartItemView extends SwipeItemView<CartItem> {

	public interface CartItemListener {
		void onQuantityChanged(CartItem item, int quantity);

		void onItemTap(CartItem item);

		void onEditButtonClick(CartItem item);

		void confirmRemoveItem(CartItem item);

		void setOutsideTouchListener(View.OnTouchListener onTouchListener);
	}

	public ShoppingCartItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bind(CartItem item, final CartItemListener listener) {
		// Each swipe callback is forwarded under its cart name. The outside-touch hook passes
		// straight through, so an open row can still close when something else is touched.
		bind(item, new SwipeListener<CartItem>() {
			@Override
			public void setOutsideTouchListener(OnTouchListener onTouchListener) {
				listener.setOutsideTouchListener(onTouchListener);
			}

			@Override
			public void onDelete(CartItem item) {
				listener.confirmRemoveItem(item);
			}

			@Override
			public void onEdit(CartItem item) {
				listener.onEditButtonClick(item);
			}

			@Override
			public void onSelect(CartItem item) {
				listener.onItemTap(item);
			}
		});
		findViewById(R.id.button_minus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads getItem() at click time instead of the captured argument, so a recycled
				// row reports its current item. For example, quantity 3 reports 2, and quantity 1
				// reports 0.
				listener.onQuantityChanged(getItem(), getItem().getQuantity() - 1);
			}
		});
		findViewById(R.id.button_plus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onQuantityChanged(getItem(), getItem().getQuantity() + 1);
			}
		});
	}
}
