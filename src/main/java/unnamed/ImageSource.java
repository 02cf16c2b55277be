/*
 * Runs download() on a thread from AppUtils.startThread when the task starts. The file name is the
 * photo id in the host's cache directory, so photo "42" maps to <cache dir>/42.jpg.
 */
package unnamed;

import java.io.File;

import print.io.beans.GenericPhoto;

/**
 * A photo task that fetches the photo's image to <cache dir>/<photo id>.jpg on its own thread.
 */
public abstract class ImageSource extends PhotoTask {
	public ImageSource(GenericPhoto photo) {
		super(photo);
	}

	@Override
	protected void start() {
		AppUtils.startThread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		});
	}

	protected abstract void download();

	public String getUrl() {
		return photo.getImageUrl();
	}

	// The name ImageUploadTask, CustomizeProductView and SuperActivityCustomizeProduct read back.
	public String getFilePath() {
		return host.getCacheDir().getAbsolutePath() + File.separatorChar + photo.getId() + ".jpg";
	}
}
