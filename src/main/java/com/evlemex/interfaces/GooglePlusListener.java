package com.evlemex.interfaces;

/**
 * Result of the Google sign-in dialog: onSuccess once the access token is stored.
 */
public interface GooglePlusListener {

	void onSuccess();

	void onError();
}
