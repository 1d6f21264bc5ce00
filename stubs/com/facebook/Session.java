// Stand-in for the Facebook Android SDK 3.x Session (not served here): a sign-in with no Facebook server; the user is given by setSignedInUser.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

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

		/** No permission screen is started here, so the request code is not needed. */
		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	private static JSONObject signedInUser;
	private static Session activeSession;

	private final StatusCallback callback;
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	JSONObject user;

	private Session(StatusCallback callback) {
		this.callback = callback;
	}

	/** Stands for the person who signs in on the Facebook screen: the user's JSON (email, id, username), or null for none. */
	public static void setSignedInUser(JSONObject user) {
		signedInUser = user;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Opens with a new token for the signed-in user, or fails the login when there is none. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(callback);
		activeSession = session;
		if (signedInUser != null) {
			session.user = signedInUser;
			session.accessToken = UUID.randomUUID().toString();
			session.changeState(SessionState.OPENED);
		} else {
			session.changeState(SessionState.CLOSED_LOGIN_FAILED);
		}
		return session;
	}

	/** Grants the asked permissions to an open session. */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		if (!isOpened()) {
			return;
		}
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/** No Facebook activity is ever started, so no result belongs to the session. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		user = null;
		changeState(SessionState.CLOSED);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	private void changeState(final SessionState newState) {
		state = newState;
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, null);
				}
			});
		}
	}

	/** Callbacks reach the caller on the main thread. */
	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
