/*
 * Holds a photo's thumbnail, file and download URLs. fromJson maps a JSON string onto this class
 * through JsonMapper and returns null when the mapper throws AppException.
 */
package print.io.beans;

import unnamed.AppException;
import unnamed.JsonMapper;

public class PhotobucketPhoto extends IPhotoData {
	
	private String fileUrl;

	public PhotobucketPhoto(String smallUrl, String bigUrl, String downloadUrl) {
		super();
		this.thumbnailUrl = smallUrl;
		this.fileUrl = bigUrl;
		this.imageUrl = downloadUrl;
	}

	public static PhotobucketPhoto fromJson(String s) {
		try {
			return new JsonMapper().fromJson(s, PhotobucketPhoto.class);
		} catch (AppException e) {
			return null;
		}
	}
	
	public String getFileUrl() {
		return fileUrl;
	}
	
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	
}
