/*
 * Fetches the scale summary for the session and user held in preferences. On error code "0" it has
 * the parser store the details, and it returns the code. Its pre- and post-execute steps only call
 * the superclass, so nothing changes on screen.
 */
package com.evlemex.async;

import android.content.Context;
import android.os.AsyncTask;

import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

public class ScaleSummaryAsync extends AsyncTask<String, Void, String> {

	private Context context;
	private int userid;

	public ScaleSummaryAsync(Context mContext, int userid) {
		this.context = mContext;
		this.userid = userid;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {
		
		EvlemexPreferences preferences = EvlemexPreferences
				.getEvlemexPreference(context);
		String mResScaleSummary = new NetworkCall().getScaleSummary(
				preferences.getSessionId(), preferences.getUserId() + "");
		Jsonparser jsonparser = new Jsonparser(mResScaleSummary);
		String error_code = jsonparser.getErrorCodePersonalDetail();
		// Any other code skips parsing the details, and the code is still returned.
		if (error_code.equals("0")) {
			jsonparser.getScaleSummaryDetails(preferences.getUserId(), context);
		}
		return error_code;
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
