/*
 * Gives ConfirmDialog its content by inflating the shipping-confirm layout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

/**
 * Asks whether to keep shipping to the current country; yes keeps it, no lets the user choose.
 */
public class ShippingConfirmDialog extends ConfirmDialog {

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
		// With a non-null parent, this inflate attaches the layout and returns the parent, not the
		// layout's root.
		return inflater.inflate(R.layout.dialog_shipping_confirm, parent);
	}
}
