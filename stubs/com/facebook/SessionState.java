// Stand-in for com.facebook.SessionState (Facebook Android SDK 3.x): the states the stand-in Session goes through.
package com.facebook;

/**
 * The SDK's enum also has OPENING and the token-loaded and token-updated states.
 */
public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
