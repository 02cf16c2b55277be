// Stand-in for com.facebook.HttpMethod (Facebook Android SDK 3.x).
package com.facebook;

public enum HttpMethod {
	/**
	 * There is no DELETE here, which the SDK's HttpMethod also has.
	 */
	GET, POST
}
