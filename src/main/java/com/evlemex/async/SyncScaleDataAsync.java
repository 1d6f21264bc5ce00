/*
 * Posts scale data in the background, passing params[1] before params[0] and then params[2], and
 * returns the raw server reply.
 */
package com.evlemex.async;

import android.os.AsyncTask;

import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;

public class SyncScaleDataAsync extends AsyncTask<String, Void, String>{

	@Override
	protected String doInBackground(String... params) {
		String response = new NetworkCall().setScaleData(params[1],params[0],params[2]);
		new Jsonparser(response).getErrorCodePersonalDetail();
		return response;
	}

}
