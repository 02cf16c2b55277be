/*
 * Puts dialog_confirm into the base dialog, relabels the yes button when asked, and routes both
 * buttons and cancellation to one OnConfirmListener. The listener hears exactly one answer per
 * close.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import print.io.R;

/**
 * Asks a yes/no question; the listener hears yes (button_yes) or no (button_no, or cancel).
 */
public class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

	public interface OnConfirmListener {
		void onConfirm(boolean confirmed);
	}

	private OnConfirmListener listener;
	private String okText;

	public void setListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	/** Text of the yes button instead of the layout's. */
	public void setOkText(String okText) {
		this.okText = okText;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
		// The two-argument inflate attaches the layout to parent, as BaseDialogFragment needs.
		return inflater.inflate(R.layout.dialog_confirm, parent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs after the base has filled the title and message, so only the buttons are left to
		// set up.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		TextView yes = (TextView) v.findViewById(R.id.button_yes);
		if (okText != null) {
			yes.setText(okText);
		}
		yes.setOnClickListener(this);
		v.findViewById(R.id.button_no).setOnClickListener(this);
		return v;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.onConfirm(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissing does not call onCancel, so a button press is reported only once.
		dismiss();
		if (listener != null) {
			listener.onConfirm(v.getId() == R.id.button_yes);
		}
	}
}
