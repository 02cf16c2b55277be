// Stand-in for com.slidingmenu.lib.SlidingMenu (SlidingMenu library): a menu beside the content, shown and hidden by toggle() only.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnClosedListener {
		void onClosed();
	}

	// The menu comes first, so its ids win over the content's, as in the library.
	private final FrameLayout menu;
	private final FrameLayout content;
	private int mode;
	private int behindOffset;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		menu = new FrameLayout(context);
		menu.setVisibility(View.GONE);
		content = new FrameLayout(context);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		menu.removeAllViews();
		inflate(getContext(), layoutRes, menu);
	}

	public void setContent(int layoutRes) {
		content.removeAllViews();
		inflate(getContext(), layoutRes, content);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE;
	}

	/**
	 * Switches at once, where the library slides the content aside with an animation.
	 */
	public void toggle() {
		boolean closing = isMenuShowing();
		menu.setVisibility(closing ? View.GONE : View.VISIBLE);
		if (closing && closedListener != null) {
			closedListener.onClosed();
		}
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void setMode(int mode) {
		// Any mode but RIGHT puts the menu on the left, even the library's LEFT_RIGHT, which shows
		// menus on both sides.
		this.mode = mode;
		((LayoutParams) menu.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		requestLayout();
	}

	// There are no drag gestures here, so the touch modes and the sliding switch govern nothing.
	public void setTouchModeAbove(int touchMode) {
	}

	public void setTouchModeBehind(int touchMode) {
	}

	public void setSlidingEnabled(boolean enabled) {
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The menu takes the width that the offset leaves; the open menu pushes the content aside.
		menu.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int shift = isMenuShowing() ? menu.getWidth() : 0;
		content.setTranslationX(mode == RIGHT ? -shift : shift);
	}
}
