/*
 * Adds a linked loading view to ImageView: setLoadingView attaches it and setLoading toggles its
 * visibility.
 */
package print.io.imageloader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The image view ImageLoader fills. An optional loading view (e.g. a progress bar) is shown while
 * an image loads and hidden when it is done.
 */
public class MyImageView extends ImageView {

	private View loadingView;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public void setLoading(boolean loading) {
		// Without a loading view the call does nothing; GONE rather than INVISIBLE, so the hidden
		// view also frees its layout space.
		if (loadingView != null) {
			loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}
}
