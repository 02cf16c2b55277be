// Stand-in for com.facebook.FacebookOperationCanceledException (Facebook Android SDK 3.x): the user backed out of a sign-in.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
