/*
 * Reports to the callback how the dialog closed. The confirm button calls onConfirm. OK, the back
 * key and a touch outside all call onCancel. withConfirm is read once, in onCreateView, so
 * setWithConfirm must be called before the view is built.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

/**
 * A help text with an OK button, and optionally a second button (button_confirm) that offers the
 * screen's help video. The callback hears onConfirm for that button, onCancel otherwise.
 */
public class HelpDialog extends BaseDialogFragment implements View.OnClickListener {

	public interface Callback {
		void onConfirm();

		void onCancel();
	}

	private Callback callback;
	private boolean withConfirm;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setWithConfirm(boolean withConfirm) {
		this.withConfirm = withConfirm;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.dialog_help, parent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		View confirm = v.findViewById(R.id.button_confirm);
		// GONE removes the confirm button from the layout instead of leaving an empty space.
		confirm.setVisibility(withConfirm ? View.VISIBLE : View.GONE);
		confirm.setOnClickListener(this);
		v.findViewById(R.id.button_ok).setOnClickListener(this);
		return v;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Covers a cancel by back key or outside touch, which never reaches onClick.
		super.onCancel(dialog);
		if (callback != null) {
			callback.onCancel();
		}
	}

	@Override
	public void onClick(View v) {
		// dismiss() does not trigger the fragment's onCancel, so each click calls the callback
		// exactly once.
		dismiss();
		if (callback != null) {
			if (v.getId() == R.id.button_confirm) {
				callback.onConfirm();
			} else {
				callback.onCancel();
			}
		}
	}
}
