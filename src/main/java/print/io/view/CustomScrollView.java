/*
 * Forwards ScrollView's onScrollChanged to one settable listener, after the view has updated its
 * own scroll state.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll position change to a listener.
 */
public class CustomScrollView extends ScrollView {

	public interface ScrollViewChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollViewChangedListener scrollViewChangedListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is held; a new call replaces it and null stops the callbacks.
	 */
	public void setScrollViewChangedListener(ScrollViewChangedListener listener) {
		this.scrollViewChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first so the view's own scroll handling is done before the listener hears of
		// it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewChangedListener != null) {
			scrollViewChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
