/*
 * Requests the device list on a background thread, passing the first two parameters to getDevices,
 * and returns the raw response. The error code it parses is thrown away, and onPostExecute does
 * nothing with the result.
 */
package com.evlemex.async;

import android.os.AsyncTask;

import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;

public class GetDeviceAsync extends AsyncTask<String, Void, String> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {
		String response = new NetworkCall().getDevices(params[0], params[1]);
		Jsonparser jsonparser = new Jsonparser(response);
		jsonparser.getErrorCodePersonalDetail();
		return response;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

	}

}
