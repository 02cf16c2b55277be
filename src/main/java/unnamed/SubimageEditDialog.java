/*
 * Full-screen, untitled dialog fragment for cropping and zooming one subimage. setup must run
 * before the view is created: it keeps the caller's subimage object, stores a copy as the backup,
 * and keeps the scale, crop lock and fill colour that onCreateView passes to the TouchImageView.
 * The OK button hands the view's cropped subimage to the listener. The cancel button, and any
 * cancel of the dialog such as back, copy the backup into that same subimage object and then call
 * onReset.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;
import print.io.beans.CustomizeProductSubimage;
import print.io.view.TouchImageView;

/**
 * Crop and zoom of one subimage: a TouchImageView edits the subimage in place. OK reports the
 * cropped subimage; cancel puts back what it held before and reports a reset.
 */
public class SubimageEditDialog extends DialogFragment implements View.OnClickListener {

	public interface OnSubimageEditListener {
		void onSubimageChanged(CustomizeProductSubimage subimage);

		void onReset();
	}

	/**
	 * Optional listener; when it is null, results are not reported but the subimage is still
	 * restored on cancel.
	 */
	private OnSubimageEditListener callback;
	private CustomizeProductSubimage subimage;
	private CustomizeProductSubimage backup;
	private float globalScale;
	private boolean lockCrop;
	private int fillColor;
	private TouchImageView touchImageView;

	public void setCallback(OnSubimageEditListener callback) {
		this.callback = callback;
	}

	public void setup(CustomizeProductSubimage subimage, float globalScale, boolean lockCrop, int fillColor) {
		this.subimage = subimage;
		// The copy is taken before the view edits the subimage in place, so reset can bring back
		// the values from before editing.
		this.backup = new CustomizeProductSubimage(subimage);
		this.globalScale = globalScale;
		this.lockCrop = lockCrop;
		this.fillColor = fillColor;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_subimage_edit, container, false);
		touchImageView = (TouchImageView) v.findViewById(R.id.touch_image_view);
		touchImageView.setSubimage(subimage, globalScale, lockCrop, fillColor);
		touchImageView.setEnabledForEditing(true);
		// Lays the crop out again once the view has its size.
		touchImageView.post(touchImageView.createRedrawTask());
		v.findViewById(R.id.button_ok).setOnClickListener(this);
		v.findViewById(R.id.button_cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_ok) {
			// Cropped while the view is still on screen.
			CustomizeProductSubimage cropped = touchImageView.getCroppedSubimage();
			dismiss();
			if (callback != null) {
				callback.onSubimageChanged(cropped);
			}
		} else {
			dismiss();
			reset();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		reset();
	}

	/**
	 * Restores in place with copyFrom rather than swapping the reference, so every holder of the
	 * subimage object sees the old values again.
	 */
	private void reset() {
		subimage.copyFrom(backup);
		if (callback != null) {
			callback.onReset();
		}
	}
}
