// Stand-in for com.facebook.FacebookRequestError (Facebook Android SDK 3.x): the Graph's error answer, or no answer at all (type and message null).
package com.facebook;

public final class FacebookRequestError {

	private final String errorType;
	private final String errorMessage;

	FacebookRequestError(String errorType, String errorMessage) {
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
