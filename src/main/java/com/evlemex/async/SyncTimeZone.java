/*
 * Sends the device's default time zone ID for the user in the background, passing params[1] before
 * params[0], and logs and returns the reply.
 */
package com.evlemex.async;

import android.os.AsyncTask;
import android.util.Log;

import com.evlemex.network.NetworkCall;

import java.util.TimeZone;

public class SyncTimeZone extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		Log.d("timezone", TimeZone.getDefault().getID());
		String res = new NetworkCall().setTimeZoneForUser(params[1], params[0],
				TimeZone.getDefault().getID());
		Log.d("timezoneresponse", res);
		return res;
	}

}
