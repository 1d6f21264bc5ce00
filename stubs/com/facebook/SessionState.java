// Stand-in for the Facebook Android SDK 3.x SessionState (not served here).
package com.facebook;

public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
