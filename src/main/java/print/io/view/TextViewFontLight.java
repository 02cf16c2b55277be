/*
 * Applies the light font from PIO in every constructor, so the font holds whether the view is made
 * in code or inflated from a layout.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import print.io.PIO;

import unnamed.AppUtils;

/**
 * A TextView in the host's light font (PIO.getFontPathInAssetsLight()), if one is set.
 */
public class TextViewFontLight extends TextView {

	public TextViewFontLight(Context context) {
		super(context);
		// Runs after super so the TextView is fully set up before its typeface changes.
		AppUtils.setFont(this, PIO.getFontPathInAssetsLight());
	}

	public TextViewFontLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		AppUtils.setFont(this, PIO.getFontPathInAssetsLight());
	}

	public TextViewFontLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		AppUtils.setFont(this, PIO.getFontPathInAssetsLight());
	}
}
