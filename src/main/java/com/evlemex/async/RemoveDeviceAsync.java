/*
 * Sends the removal on a background thread, using the session and user id from preferences, and
 * returns the raw response. onPostExecute parses that response on the UI thread. params[0] is the
 * device type and params[1] the number, and removeDevice takes them in the reverse order.
 */
package com.evlemex.async;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.HomeActivity;
import com.evlemex.RemoveReplaceMymo;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.helper.Constants;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

/**
 * Removes a device on the server. On success it clears the local device table and, from
 * HomeActivity, goes to the goal fragment; RemoveReplaceMymo confirms it.
 */
public class RemoveDeviceAsync extends AsyncTask<String, Void, String> {
	private Context context;
	private String errorcode;

	public RemoveDeviceAsync(Context context) {
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {
		String devicetype = params[0];
		String number = params[1];
		EvlemexPreferences preferences = EvlemexPreferences
				.getEvlemexPreference(context);
		String	res = new NetworkCall().removeDevice(preferences.getSessionId(), preferences.getUserId()+"",  number, devicetype);
		return res;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Jsonparser jsonparser = new Jsonparser(result);
		// The parsed Boolean alone decides between clearing local data and showing the failure
		// toast.
		Boolean res= jsonparser.getErrorCodeRemoveDevice();
		if(res){
			if (Constants.databaseHelper == null){
				Constants.databaseHelper = OpenHelperManager.getHelper(context.getApplicationContext(), DatabaseHelper.class);
			}
			// Local device data is cleared only after the server response reports success.
			Constants.databaseHelper.clearDevicetable();
			// Any other type of context gets the table cleared but no screen change.
			if(context instanceof HomeActivity){
				((HomeActivity)context).goToGoalFrag(true);
			} else if(context instanceof RemoveReplaceMymo){
				((RemoveReplaceMymo)context).afterRemoveMymo();
			}
		}else{
			// The failure text is a literal, not a string resource, so it is not translated.
			Toast.makeText(context, "Error removing mymo, Try again!!",
					Toast.LENGTH_SHORT).show();
		}
	}

}
