package com.evlemex.interfaces;

/**
 * Result of a Facebook sign-in (FacebookService).
 */
public interface FaceBookCallBack {

	/** The signed-in user's profile as JSON. */
	void onSuccess(String json);

	void onError(String error);
}
