/*
 * Saves the gender through a profile update and then sends the personal details to the server,
 * behind a progress dialog that cannot be cancelled. On error code "0" it also writes a
 * PersonalDataBean to the local database. Back on the UI thread, it then stores the gender in
 * shared preferences and moves from PersonalDetailActivity to HomeActivity. Any other code shows a
 * toast and leaves the screen open.
 */
package com.evlemex.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.HomeActivity;
import com.evlemex.PersonalDetailActivity;
import com.evlemex.R;
import com.evlemex.beans.PersonalDataBean;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;

public class PersonalDetailsAsync extends AsyncTask<String, Void, String> {

	private Context context;
	private ProgressDialog dialog;
	private String gender;

	public PersonalDetailsAsync(Context mcontext) {
		context = mcontext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.plz_wt));
		dialog.setCancelable(false);
		dialog.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {
		// Expects at least seven parameters. Indexes 0 and 1 go to both calls, 2 to 4 are the
		// details, 5 is the gender kept for onPostExecute, and 6 is the last argument of
		// getSaveProfile.
		this.gender = params[5];
		
		// This response is ignored; only the addPersonalDetails code below decides the result.
		new NetworkCall().getSaveProfile(params[0], params[1], gender , "", "", "", "", "", params[6]);
		String res = new NetworkCall().addPersonalDetails(params[0], params[1],
				params[2], params[3], params[4]);
		Jsonparser jsonparser = new Jsonparser(res);
		String error_Code = jsonparser.getErrorCodePersonalDetail();
		// The shared helper is created on first need, from the application context rather than the
		// activity.
		if (Constants.databaseHelper == null){
			Constants.databaseHelper = OpenHelperManager.getHelper(context.getApplicationContext(), DatabaseHelper.class);
		}
		if (error_Code.equals("0")) {
			// params[1] must parse as an integer, or Integer.valueOf throws NumberFormatException.
			// The fixed 0.0 and "1970-01-01" fill the bean's remaining fields.
			PersonalDataBean mPersonalDataBean = new PersonalDataBean(Integer.valueOf(params[1]),gender,params[2],params[3],params[4],0.0,"1970-01-01");
			Constants.databaseHelper.setPersonalData(mPersonalDataBean);
		}
		return error_Code;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		if (result.equals("0")) {
			// The preference file is named after the app's package.
			SharedPreferences sp =context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			sp.edit().putString("gender", gender).commit();
			
			Intent intent = new Intent(context, HomeActivity.class);
			context.startActivity(intent);
			// This cast and the finish below need the context to be a PersonalDetailActivity.
			new Helper().setActivityForwardAnimation((PersonalDetailActivity) context);
			((PersonalDetailActivity)context).finish();
		}else{
			Toast.makeText(context, context.getString(R.string.addpersonal_server_err), Toast.LENGTH_SHORT).show();
		}
	}

}
