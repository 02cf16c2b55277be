/*
 * Shows an information dialog whose content BaseDialogFragment inflates from dialog_information.
 * onCreateView connects the OK button to this class; tapping OK dismisses the dialog and then
 * calls the optional OnDismissListener, and cancelling calls it too.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

public class InformationDialog extends BaseDialogFragment implements View.OnClickListener, DialogHandle {

	private OnDismissListener listener;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
		// A non-null parent means the layout is attached to it, and parent itself is returned.
		return inflater.inflate(R.layout.dialog_information, parent);
	}

	private void onClickOk() {
        dismiss();
        if (listener!=null) listener.onDismissed();
    }

	public void setListener(OnDismissListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener!=null) listener.onDismissed();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_ok) {
			onClickOk();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The content that super creates must contain button_ok, or this line throws.
		v.findViewById(R.id.button_ok).setOnClickListener(this);

		return v;
	}

	public static interface OnDismissListener {
		public void onDismissed();
	}

}
