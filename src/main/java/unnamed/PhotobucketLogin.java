/*
 * Only holds the callback type through which PhotobucketApi.login reports its outcome.
 */
package unnamed;

/**
 * Photobucket sign-in, started by PhotobucketApi.login.
 */
public class PhotobucketLogin {

	public interface Callback {
		/** The message tells why the sign-in failed. */
		void onLogin(boolean success, String message);
	}
}
