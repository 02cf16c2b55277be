// Stand-in for com.facebook.Session (Facebook Android SDK 3.x): sign-in is not rebuilt; a session for an application id opens at once with the permissions asked and an access token of its own.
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

	public static class OpenRequest {
		private List<String> permissions = Collections.emptyList();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static final class Builder {
		private final Context context;
		private String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			Session session = new Session(context);
			session.applicationId = applicationId;
			return session;
		}
	}

	private static Session activeSession;
	private static boolean loginCancelled;

	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String applicationId;
	private String accessToken;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * The next sign-in ends as if the user backed out of the login screen (a test's call: the
	 * stand-in shows no login screen).
	 */
	public static void setLoginCancelled(boolean cancelled) {
		loginCancelled = cancelled;
	}

	/**
	 * Opens at once with the basic permission and those asked, without a login screen. With no
	 * application id, or when cancelled, the sign-in fails.
	 */
	public void openForRead(OpenRequest request) {
		if (request.callback != null) {
			callbacks.add(request.callback);
		}
		if (loginCancelled || applicationId == null) {
			Exception failure = loginCancelled ? new FacebookOperationCanceledException("Log in attempt aborted.")
					: new FacebookException("No application id");
			loginCancelled = false;
			setState(SessionState.CLOSED_LOGIN_FAILED, failure);
			return;
		}
		permissions.add("public_profile");
		accessToken = UUID.randomUUID().toString();
		requestNewReadPermissions(new NewPermissionsRequest(null, request.permissions));
	}

	public String getApplicationId() {
		return applicationId;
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
