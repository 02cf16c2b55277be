// Stand-in for com.facebook.Session (Facebook Android SDK 3.x): sign-in is not rebuilt; a session opens at once and grants what is asked.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private StatusCallback callback;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens a new active session without any login screen, with the basic permission only.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		session.callback = callback;
		setActiveSession(session);
		session.permissions.add("public_profile");
		session.setState(SessionState.OPENED);
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	/**
	 * Grants the requested permissions at once; the callback hears of the session again.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		setState(SessionState.OPENED);
	}

	public void close() {
		if (state != SessionState.CLOSED) {
			setState(SessionState.CLOSED);
		}
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		close();
	}

	// No login screen is started here, so no activity result belongs to the session.
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(SessionState newState) {
		state = newState;
		if (callback != null) {
			callback.call(this, newState, null);
		}
	}
}
