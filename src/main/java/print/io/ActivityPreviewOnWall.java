/*
 * Decodes the saved design picture into the design view and, after the wall view has been laid
 * out, sets the design's size to fit the wall while keeping the print's proportions.
 */
package print.io;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The current design hung on a wall, to look at. The customize screen passes the saved picture of
 * the page ("preview_path") and its print size ("print_width", "print_height").
 */
public class ActivityPreviewOnWall extends ActivitySideMenu {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_on_wall);

		final View wall = findViewById(R.id.imageview_wall);
		final ImageView design = (ImageView) findViewById(R.id.imageview_design);
		design.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("preview_path")));
		// A missing width or height defaults to 1, so with both missing the design is drawn
		// square.
		final int printWidth = getIntent().getIntExtra("print_width", 1);
		final int printHeight = getIntent().getIntExtra("print_height", 1);

		// Once the wall is laid out, the design takes up to half its width and height, in the
		// print's proportions.
		wall.post(new Runnable() {
			@Override
			public void run() {
				// Wall 1000×800 with an 8×10 print gives min(500/8, 400/10) = min(62.5, 40) = 40,
				// so the design becomes 320×400.
				float scale = Math.min(wall.getWidth() / 2f / printWidth, wall.getHeight() / 2f / printHeight);
				ViewGroup.LayoutParams lp = design.getLayoutParams();
				lp.width = Math.round(printWidth * scale);
				lp.height = Math.round(printHeight * scale);
				design.setLayoutParams(lp);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickBack(View v) {
		onBackPressed();
	}
}
