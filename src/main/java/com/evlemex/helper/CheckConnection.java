/*
 * Answers true only when ConnectivityManager reports an active network that is connected; having
 * no active network counts as no connection.
 */
package com.evlemex.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnection {

	/** True when the device has a connected network. */
	public static boolean isConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
