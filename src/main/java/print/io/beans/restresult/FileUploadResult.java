/*
 * Immutable pair of an upload status and a URL, built by RestClient.uploadImage. isSuccessful is
 * true only for UPLOAD_SUCCESSFUL, so both failure codes read as failed, and uploadImage passes a
 * null URL for both.
 */
package print.io.beans.restresult;

/**
 * Outcome of uploading one image file: a status and, on success, the URL it is served at.
 */
public class FileUploadResult {

	public enum FileUploadStatusCode {
		UPLOAD_SUCCESSFUL, UPLOAD_FAILED, UPLOAD_FAILED_FILED_DOES_NOT_EXIST
	}

	private FileUploadStatusCode statusCode;
	private String url;

	public FileUploadResult(FileUploadStatusCode statusCode, String url) {
		this.statusCode = statusCode;
		this.url = url;
	}

	public boolean isSuccessful() {
		return statusCode == FileUploadStatusCode.UPLOAD_SUCCESSFUL;
	}

	public String getUrl() {
		return url;
	}

	public FileUploadStatusCode getStatusCode() {
		return statusCode;
	}
}
