/*
 * Subclasses supply only the content view. This class sets the dialog style in onCreate, then in
 * onCreateView wraps the content in a FrameLayout and fills the optional title and message views.
 * setTitle and setMessage must be called before the view is created, because they are read only
 * there.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import print.io.R;

/**
 * Base of the SDK's dialogs: a title-less dialog in ThemePrintIODialog whose content a subclass
 * inflates into the given parent. An optional title and message fill the content's
 * textview_title and textview_message; a missing title hides its view.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	private String title;
	private String message;

	/** Inflates the content into parent and returns what inflate returns. */
	protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup parent);

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.ThemePrintIODialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(inflater.getContext());
		// The subclass attaches its layout to root. The return value is not used, so only what
		// ends up inside root is shown.
		onCreateContentView(inflater, root);

		TextView titleView = (TextView) root.findViewById(R.id.textview_title);
		if (titleView != null) {
			titleView.setText(title);
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		}
		TextView messageView = (TextView) root.findViewById(R.id.textview_message);
		if (messageView != null) {
			// Set even when null, which leaves the view empty.
			messageView.setText(message);
		}
		return root;
	}
}
