/*
 * Keeps the open state and the front layer's horizontal translation in step. onInterceptTouchEvent
 * decides when a sideways drag takes the gesture from the children, and onTouchEvent follows the
 * finger and then snaps. open and close set the translation and install or remove the
 * outside-touch hook through the listener. A row with no listener yet bound never drags, so bind
 * must come first.
 */
package print.io.view.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import print.io.R;

/**
 * List row whose front layer (layout_front) slides left to uncover the actions behind it
 * (layout_edit, layout_delete in layout_actions). A tap on the closed row selects it. While the
 * row is open, a touch anywhere outside it closes it, through the listener's outside view.
 */
public class SwipeItemView<T> extends FrameLayout {

	public interface SwipeListener<T> {
		void setOutsideTouchListener(View.OnTouchListener onTouchListener);

		void onDelete(T item);

		void onEdit(T item);

		void onSelect(T item);
	}

	protected T item;
	private SwipeListener<T> listener;
	private View front;
	private View actions;
	/**
	 * X of the last ACTION_DOWN in this view's coordinates; every drag offset is measured from it.
	 */
	private float downX;
	/**
	 * Set once the finger has moved sideways by more than touchSlop. While it is set, this view
	 * handles the gesture instead of its children.
	 */
	private boolean dragging;
	private boolean open;
	/**
	 * The platform's distance in pixels a finger may move before the move counts as a drag, so
	 * slight jitter during a tap still clicks.
	 */
	private final int touchSlop;

	public SwipeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		front = findViewById(R.id.layout_front);
		actions = findViewById(R.id.layout_actions);
		// A tap on an open row closes it instead of selecting it, so the first tap after a swipe
		// only shuts the row.
		front.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (open) {
					close();
				} else if (listener != null) {
					listener.onSelect(item);
				}
			}
		});
		setActionClick(R.id.layout_edit, true);
		setActionClick(R.id.layout_delete, false);
	}

	/**
	 * Wires one action view and skips a view the layout lacks. The row closes before the callback,
	 * so it is shut whatever the listener does next.
	 */
	private void setActionClick(int id, final boolean edit) {
		View view = findViewById(id);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
					if (listener != null) {
						if (edit) {
							listener.onEdit(item);
						} else {
							listener.onDelete(item);
						}
					}
				}
			});
		}
	}

	/**
	 * A recycled row is shown closed for its new item.
	 */
	public void bind(T item, SwipeListener<T> listener) {
		this.item = item;
		this.listener = listener;
		close();
	}

	public T getItem() {
		return item;
	}

	public void open() {
		open = true;
		// Moves the front left by exactly the actions' width, which uncovers them fully. For
		// example, actions 200 px wide give a translation of -200.
		front.setTranslationX(-actions.getWidth());
		if (listener != null) {
			// The listener holds a single outside hook, so opening this row replaces any hook
			// another row set.
			listener.setOutsideTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch inside the open row is left to the row's own buttons.
					Rect rect = new Rect();
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN
							&& !(getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY()))) {
						close();
					}
					// Returning false does not consume the event.
					return false;
				}
			});
		}
	}

	public void close() {
		// front is null until onFinishInflate has run.
		if (front != null) {
			front.setTranslationX(0);
		}
		// Only a row that was open clears the hook. Binding or closing a row that was already shut
		// therefore leaves another open row's hook in place.
		if (open && listener != null) {
			listener.setOutsideTouchListener(null);
		}
		open = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With no listener bound the row never intercepts, so it behaves as a plain layout.
		if (listener == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
				// Once dragging starts, the parent (for example a scrolling list) is told not to
				// take over the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		// Returns false until the slop is passed, so taps and presses go to the children. From
		// then on it returns true, which routes the rest of the gesture to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that are not part of a drag get the default FrameLayout handling.
		if (!dragging) {
			return super.onTouchEvent(event);
		}
		// Offset from the closed position: the finger's movement, plus -width if the row started
		// open. With a width of 200 and the row open, a 50 px move to the right gives -150.
		float shift = event.getX() - downX + (open ? -actions.getWidth() : 0);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Clamped to the range -width to 0, so the front never moves past its closed spot and
			// never uncovers more than the actions.
			front.setTranslationX(Math.max(-actions.getWidth(), Math.min(0, shift)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cleared first, so the next gesture starts on the tap path. With a width of 200 the
			// snap threshold is -100, so the -150 above opens the row.
			dragging = false;
			// Past half of the actions' width the row snaps open, otherwise shut.
			if (shift < -actions.getWidth() / 2) {
				open();
			} else {
				close();
			}
			break;
		}
		return true;
	}
}
