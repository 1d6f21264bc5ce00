// Stand-in for the Facebook Android SDK 3.x Request (not served here): answered from the session's signed-in user, with no Facebook server.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	final Callback callback;

	/** The graph call (such as a post to me/feed) has nowhere to go here; it completes with no error. */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.callback = callback;
	}

	/** Answers the session's user, or null when the session is not open. */
	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		final JSONObject json = session.isOpened() ? session.user : null;
		Session.post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(json == null ? null : new GraphUser() {
					@Override
					public JSONObject getInnerJSONObject() {
						return json;
					}
				}, new Response());
			}
		});
	}
}
