/*
 * Shows a dialog with an e-mail field and OK and Cancel buttons. onCreateView takes the view the
 * base fragment returns, finds the field in it and attaches both buttons to onClick. Cancel
 * dismisses the dialog. OK only passes the text on, so the dialog stays open until the listener
 * closes it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import print.io.R;

/**
 * Asks for an e-mail address to be told when a coming-soon product is ready. The listener gets
 * the typed text; it decides whether to dismiss.
 */
public class EmailPopupDialog extends BaseDialogFragment implements View.OnClickListener {

	public interface OnEmailEnteredListener {
		void onEmailEntered(String email);
	}

	private OnEmailEnteredListener listener;
	private EditText emailField;

	public void setListener(OnEmailEnteredListener listener) {
		this.listener = listener;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.dialog_email_popup, parent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The field and buttons are looked up in the view the base class returns, so
		// dialog_email_popup must end up inside it.
		emailField = (EditText) v.findViewById(R.id.edittext_email);
		v.findViewById(R.id.button_ok).setOnClickListener(this);
		v.findViewById(R.id.button_cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_cancel) {
			dismiss();
		} else if (listener != null) {
			listener.onEmailEntered(emailField.getText().toString().trim());
		}
	}
}
