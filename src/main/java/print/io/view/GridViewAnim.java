/*
 * Adds nothing to GridView; having only the attribute-set constructor, it can be made only by
 * inflating a layout.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The picker's photo grid. */
public class GridViewAnim extends GridView {

	public GridViewAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
