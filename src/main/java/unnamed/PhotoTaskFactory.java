/*
 * Maps every photo to an UriImageCopier task, whatever its source, for PhotoUploadQueue to run.
 */
package unnamed;

import print.io.beans.GenericPhoto;

public class PhotoTaskFactory {
	/**
	 * Every photo goes through UriImageCopier: it copies what is on the device (phone photos are
	 * file paths, preselected ones may be content URIs) and downloads the rest.
	 */
	public static PhotoTask create(GenericPhoto photo) {
		return new UriImageCopier(photo);
	}
}
