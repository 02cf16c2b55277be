/*
 * Extends MyImageView with a height derived from a ProductBuildInfo: setAspectRatioFrom stores
 * height over width and requests a new layout, and onMeasure then replaces the measured height.
 */
package print.io.imageloader;

import android.content.Context;
import android.util.AttributeSet;

import print.io.beans.productvariants.ProductBuildInfo;

/**
 * An image view of a book-like product's row: it takes its width from the list and its height
 * from the aspect ratio of a template layer.
 */
public class MyImageViewBookProduct extends MyImageView {
	private float aspectRatio;

	public MyImageViewBookProduct(Context context) {
		super(context);
	}

	public MyImageViewBookProduct(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageViewBookProduct(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Keeps the ratio of an image layer's slot (x1..x2 by y1..y2), or of a design layer's width and
	 * height.
	 */
	public void setAspectRatioFrom(ProductBuildInfo info) {
		boolean image = info.getType() == ProductBuildInfo.ProductBuildInfoType.IMAGE;
		float w = image ? info.getX2() - info.getX1() : info.getWidth();
		float h = image ? info.getY2() - info.getY1() : info.getHeight();
		// Example: an image slot from x 10 to 210 and y 0 to 300 gives 300 / 200 = 1.5; a zero or
		// negative side gives 0, which keeps the normal measurement.
		aspectRatio = w > 0 && h > 0 ? h / w : 0;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width from the normal measurement is kept; with ratio 1.5 a width of 400 px becomes
		// a height of 600 px, whatever the height spec asked.
		if (aspectRatio > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, Math.round(width * aspectRatio));
		}
	}
}
