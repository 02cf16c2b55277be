package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import print.io.beans.GenericPhoto;

/**
 * Copies an image from a content URI into the local cache path; other URIs fall back to the web
 * download.
 */
public class UriImageCopier extends ImageDownloadSource {
	@Override
	protected void download() {
		boolean success = true;
		if (!cancelled) {
			// Generate path
			final File localFile = new File(getFilePath());

			// An existing file counts as success and is reported without copying.
			if(!localFile.exists()) { // If file is already there, we're done
				// Do the copy
				if(!UriUtils.isLocalUri(getUrl())) {
					// Use web download
					super.download();
					// Returns straight away, so this method reports nothing for web URIs.
					return;
				}
				else if(!host.getCacheDir().canWrite()) {
					// An unwritable cache directory is reported as a failure.
					AppLog.warn("UriImageSource", "Cannot write to SD Card!");
					success = false;
				}
				else { // We have the SD card, access the URI!
					InputStream in = null;
					FileOutputStream out = null;
					try {
						in = new FileInputStream(UriUtils.getPath(host.getContext(), Uri.parse(getUrl())));
						out = new FileOutputStream(localFile);
						AppUtils.copyStream(in, out);
						out.flush();
					} catch(IOException e) {
						e.printStackTrace();
						success = false;
					}
					finally {
						try {
							if(out != null)
								out.close();
						} catch(Exception ignored) { }
						try {
							if(in != null)
								in.close();
						} catch(Exception ignored) { }
					}

					// Clean up the copied file if the task was cancelled meanwhile or the copy failed
					if((cancelled || !success) && localFile.exists())
						localFile.delete();
				}
			}

			// Report the result unless cancelled
			if(!cancelled) {
				// Cancelled copies report nothing; a file copied during cancellation has already
				// been deleted.
				host.reportFinished(this, success);
			}
		}
	}
	
	public UriImageCopier(GenericPhoto photo) {
		super(photo);
	}
}
