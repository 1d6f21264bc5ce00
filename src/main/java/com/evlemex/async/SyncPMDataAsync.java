/*
 * Uploads unsynced step and calorie records in the background, marks them synced on a numeric
 * success reply, then posts the device time zone. When the result is "reset", onPostExecute shows
 * a dialog that collects a new password and starts the inner ResetLoginAsync. On a successful
 * login, ResetLoginAsync starts a fresh SyncPMDataAsync and closes the dialog. The dialog
 * listeners and the inner task share the outer fields resetDialog, password, username and pass.
 */
package com.evlemex.async;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.R;
import com.evlemex.beans.CaloryBeans;
import com.evlemex.beans.DeviceBean;
import com.evlemex.beans.StepsBeans;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncPMDataAsync  extends AsyncTask<String, Void, String>{
	private Context context;

	/**
	 * As launched from ResetLoginAsync, params hold session id, user id, device code "101", this
	 * phone's serial and the stored device serial. The upload call receives the user id before the
	 * session id. Returns "1" with no database helper, null when the upload gives no reply,
	 * "reset" for a non-numeric "#data", and otherwise the raw reply.
	 */
	protected String doInBackground(String... params) {
		String retval = "1";

		// Steps data Sync
		if (Constants.databaseHelper != null) {
			// get List of non Sync steps beans
			List<StepsBeans> mStepsList = Constants.databaseHelper
					.getUnsyncedStepsData();
			List<CaloryBeans> mCaloryBeans = Constants.databaseHelper
					.getUnsyncedCaloryData();

			Log.d("timezone", TimeZone.getDefault().getID());

			// get Response of this data
			String res = new NetworkCall().setPMDeviceData(params[1],
					params[0], params[2], params[3], params[4], mStepsList,
					mCaloryBeans);
			retval = res;

			// check response
			if (res != null) {

				try {
					JSONObject obj = new JSONObject(res);
					// obj.get throws JSONException when "#data" is absent, which skips the status
					// update and keeps the raw reply as the result.
					Object objData = obj.get("#data");
					if (objData instanceof Integer) {
						// Both tables are flagged synced only when "#data" is numeric and the
						// parsed error code is "0"; any other code leaves their status unchanged.
						if (new Jsonparser(res).getErrorCodePersonalDetail().equals("0")) {
							if (Constants.databaseHelper != null) {

								Constants.databaseHelper
										.changeStepsStatus(true);
								Constants.databaseHelper
										.changeCaloryStatus(true);
							}
						}
					} else {
						// a non-numeric "#data" means the stored password is no longer valid
						retval = "reset";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The time zone upload runs whatever the sync outcome, and any exception from it is
			// swallowed, so it cannot change the returned value.
			try {
				NetworkCall networkCall = new NetworkCall();
				networkCall.setTimeZoneForUser(params[1], params[0],
						TimeZone.getDefault().getID());
			} catch (Exception e) {
			}
		}
		return retval;
	}

	/**
	 * The dialog listeners and the inner ResetLoginAsync use these fields, and ResetLoginAsync
	 * dismisses resetDialog after a successful login.
	 */
	Dialog resetDialog;
	EditText password;
	String pass, username;
	private EvlemexPreferences preferences;
	public SyncPMDataAsync(Context context) {
		this.context=context;
	}

	@Override
	protected void onPostExecute(String result) {
		
		if (result != null) {
			// Only a "reset" result, in any letter case, opens the dialog; every other result,
			// including null, is ignored.
			if (result.equalsIgnoreCase("reset")) {
				resetDialog = new Dialog(context);
				resetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater
						.inflate(R.layout.reset_dialog, null, false);
				resetDialog.setCanceledOnTouchOutside(false);
				resetDialog.setContentView(layout);
				resetDialog.setTitle("Enter Your New Password");

				TextView textView = (TextView) resetDialog
						.findViewById(R.id.textView1);
				textView.setText("Please enter your new password to connect to your profile");
				password = (EditText) resetDialog
						.findViewById(R.id.resetPasswordTxt);
				EvlemexPreferences pre = EvlemexPreferences
						.getEvlemexPreference(context);
				username = pre.getUsername().trim();
				Button submit = (Button) resetDialog
						.findViewById(R.id.submitbtn);
				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pass = password.getText().toString().trim();
						// An empty or whitespace-only entry only shows a toast and the dialog
						// stays open.
						if (!(pass.equalsIgnoreCase(""))) {
							new ResetLoginAsync(context,false)
									.execute(new String[] { username, pass });
						} else {
							Toast.makeText(context, "Invalid Password", Toast.LENGTH_SHORT).show();
						}
					}
				});
				Button cancel = (Button) resetDialog
						.findViewById(R.id.cancelbtn);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						resetDialog.dismiss();

					}
				});

				if (!resetDialog.isShowing())
				resetDialog.show();
			}
		}
	}

	/**
	 * As a non-static inner class, it reaches the outer task's resetDialog and preferences fields.
	 */
	public class ResetLoginAsync extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;

		private Context context;

		private boolean is_social;

		public ResetLoginAsync(Context context, boolean is_social) {
			this.is_social = is_social;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.plz_wt));
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			NetworkCall networkcall = new NetworkCall();
			String res = networkcall.login(params[0], params[1]);
			Jsonparser parser = new Jsonparser(res);
			String ret = parser.getError();

			// parser.getSignIn runs only for error "0"; the error string is returned as is for
			// onPostExecute to branch on.
			if (ret.equals("0")) {

				parser.getSignIn(context);
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (dialog.isShowing())
				dialog.dismiss();
			// On "0", a new sync is started with the stored session and user ids, but only when
			// online and the database helper exists; the dialog closes either way. If that sync
			// again returns "reset", a new dialog appears.
			if (result.equals("0")) {
				if(CheckConnection.isConnection(context))
				{
					String serial_no = new Helper().getImei(context);
					preferences=EvlemexPreferences.getEvlemexPreference(context);

					if (Constants.databaseHelper != null) {
						DeviceBean bean = Constants.databaseHelper
								.getDevice("101");
						new SyncPMDataAsync(context).execute(new String[] { preferences.getSessionId(),
								preferences.getUserId() + "", "101",
								serial_no, bean.getSerialNo() });
					}
				}
				resetDialog.dismiss();
			} else if (result.equals("2")) {
				// The toast for "2" depends on is_social, which this file always passes as false;
				// any code other than "0", "2", "1" or "-3" shows nothing.
				if (!is_social)
					Toast.makeText(context,
							context.getString(R.string.wrongusernamepass), Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(context,
							context.getString(R.string.userregistered), Toast.LENGTH_LONG)
							.show();
			} else if (result.equals("1")) {
				Toast.makeText(context,
						context.getString(R.string.login_server_err),
						Toast.LENGTH_SHORT).show();

			} else if (result.equals("-3")) {
				Toast.makeText(context,
						context.getString(R.string.universal_err),
						Toast.LENGTH_SHORT).show();
			}
			
		}

	}
}
