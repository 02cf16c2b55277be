package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import print.io.R;

public class ColorPickerDialog extends Dialog {
	private int color;
	private OnColorSelectedListener listener;

	public interface OnColorSelectedListener {
		/**
		 * Called when the user selects a color value.
		 */
		public void onColorSelected(int color);
	}

	// Instantiates a new color picker dialog.
	public ColorPickerDialog(Context context, 
			OnColorSelectedListener listener, 
			int startingColor) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.listener = listener;
		this.color = startingColor;
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Wraps the caller's listener so the dialog also dismisses after a pick.
		OnColorSelectedListener onSelected =
				new OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				listener.onColorSelected(color);
				ColorPickerDialog.this.dismiss();
			}
		};
		View view = new ColorPickerView(getContext(), onSelected, color);
		setContentView(view);
		setTitle(R.string.pick_a_color);
	}

	// This class handles the user input and drawing of the color picker
	static class ColorPickerView extends View {
		private int color;
		private Paint paint;
		private OnColorSelectedListener listener;
		// Stripe colors, one row per RGB channel:
		// red -> yellow -> green -> cyan -> blue -> magenta -> red
		private int[][] palette = 
			{
				{ 191, 191,  63,  63,  63, 191, 191, },
				{  63, 191, 191, 191, 63,  63,  63, },
				{  63,  63,  63, 191, 191, 191, 63, }
			};
		private Rect textBounds;


		ColorPickerView(Context c, OnColorSelectedListener listener, int startingColor) {
			super(c);
			paint = new Paint();
			// Draw the hexadecimal color equivalent in gray
			paint.setColor(0xFF888888);
			paint.setFakeBoldText(true);
			int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					30, getResources().getDisplayMetrics());
			paint.setTextSize(textSize);
			textBounds = new Rect();
			this.listener = listener;
			this.color = startingColor;
			invalidate();
		}

		//Blend pixel value of the x-th pixel
		int[] blendColors(int x, int stripeWidth, int stripeIndex){
			//offset of x within its stripe
			int offset = x - stripeIndex * stripeWidth; 	
			int[] blend = new int[3];
			for (int i = 0; i < blend.length; i++){
				//channel is equal at both ends of the stripe
				if (palette[i][stripeIndex] == palette[i][stripeIndex + 1]){
					blend[i] = palette[i][stripeIndex];
				}else{ //blend between color[x] and color[x+1]
					blend[i] = palette[i][stripeIndex] + 
							offset * 
									(
											palette[i][stripeIndex + 1] - 
											palette[i][stripeIndex])
											/
											stripeWidth;
				}
			}
			return blend;
		}

		@Override
		protected void onDraw(Canvas c) {
			//Fill canvas with the selected color
			c.drawColor(color);  
			// The RGB part as 6 hex digits, whatever the alpha, so the name has the 7 characters
			// that getTextBounds reads.
			String colorName = String.format("#%06x", color & 0xFFFFFF);
			paint.getTextBounds(colorName, 0, 7, textBounds);
			//Draw the text equivalent of the color value in the center
			c.drawText(colorName, 
					(getWidth() - textBounds.width()) / 2,
					(getHeight() + textBounds.height()) / 2, 
					paint);
		}

		public boolean onTouchEvent(MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (x >= 0 && x < getWidth()) {
					// Width is split into six stripes; leftover pixels give index 6 and are
					// ignored. Example: width 605 gives stripeWidth 100, and x 602 is ignored.
					int stripeWidth = getWidth() / (palette[0].length - 1);
					int stripeIndex = (int) x / stripeWidth;
					if (stripeIndex < palette[0].length - 1
							&& stripeIndex >= 0) {
						//Determine the color of the selected stripe
						int[] stripeColor = 
								blendColors((int) x, stripeWidth, stripeIndex);
						int[] fadeColor = new int[3];
						// Touches outside the height are consumed but leave the color unchanged.
						if (y < 0 || y >= getHeight()) {
							return true;
						} else if (y <= (getHeight()/2)) {
							//Blend the stripe color with black
							for (int i = 0; i < stripeColor.length; i++) {
								fadeColor[i] = stripeColor[i] 
										* (int)y / (getHeight() / 2);
							}
						} else { //Blend the color with white
							for (int i = 0; i < stripeColor.length; i++) {
								fadeColor[i] = stripeColor[i] + 
										(255 - stripeColor[i]) * 
										((int) y - getHeight() / 2) / 
										(getHeight() / 2);
							}
						}
						color = Color.argb(0xFF, fadeColor[0], 
								fadeColor[1], fadeColor[2]);
						invalidate();
					}
				}	
				return true;
			case MotionEvent.ACTION_UP:
				// Fires on release with the current color, even when the touch never changed it.
				listener.onColorSelected(color);
				return true;
			}
			return true;
		}
	}
}
