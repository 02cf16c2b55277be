/*
 * Shows a dialog with try-again and OK buttons and passes the user's choice to an optional
 * listener. Try again dismisses the dialog and calls onTryAgain. OK and cancelling both end in
 * onCancelled.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

public class TryAgainDialog extends BaseDialogFragment implements View.OnClickListener {
	
	private TryAgainListener listener;

	public void setListener(TryAgainListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.dialog_try_again, container);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling is reported the same way as pressing OK, so the listener sees one outcome for
		// both.
		if(listener != null)
			listener.onCancelled();
	}
	
	private void onTryAgain() {
		dismiss();
		if(listener != null)
			listener.onTryAgain();
	}
	
	private void onClickOk() {
		dismiss();
		if(listener != null)
			listener.onCancelled();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.button_try_again) {
			onTryAgain();
		} else if(id == R.id.button_ok) {
			onClickOk();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view built by the base class must contain both button ids, or findViewById returns
		// null and this throws.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v.findViewById(R.id.button_try_again).setOnClickListener(this);
		v.findViewById(R.id.button_ok).setOnClickListener(this);
		return v;
	}
	
}
