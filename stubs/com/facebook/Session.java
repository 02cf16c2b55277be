// Stand-in for com.facebook.Session (Facebook Android SDK 3.x): sign-in is not rebuilt; a session opens at once with the permissions asked and an access token of its own.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;
	private static boolean loginCancelled;

	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	/**
	 * The context goes unused here, while the SDK's constructor reads the app id and a token cache
	 * through it.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens a new active session at once with the basic permission, without a login screen; when
	 * cancelled, the sign-in fails.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// allowLoginUI is ignored, so a session always opens, while the SDK, given false and no
		// cached token, opens nothing and returns null.
		Session session = new Session(activity);
		setActiveSession(session);
		if (callback != null) {
			session.callbacks.add(callback);
		}
		if (loginCancelled) {
			loginCancelled = false;
			session.setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in attempt aborted."));
		} else {
			session.permissions.add("public_profile");
			session.accessToken = UUID.randomUUID().toString();
			session.setState(SessionState.OPENED, null);
		}
		return session;
	}

	/**
	 * The next sign-in ends as if the user backed out of the login screen (a test's call: the
	 * stand-in shows no login screen).
	 */
	public static void setLoginCancelled(boolean cancelled) {
		loginCancelled = cancelled;
	}

	/** Null unless open. */
	public String getAccessToken() {
		return isOpened() ? accessToken : null;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Grants the requested permissions at once; the callbacks hear of the session again.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		// The state stays OPENED, where the SDK reports OPENED_TOKEN_UPDATED once new permissions
		// arrive.
		setState(SessionState.OPENED, null);
	}

	public void close() {
		if (!isClosed()) {
			setState(SessionState.CLOSED, null);
		}
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		accessToken = null;
		close();
	}

	// No login screen is started here, so no activity result belongs to the session.
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
