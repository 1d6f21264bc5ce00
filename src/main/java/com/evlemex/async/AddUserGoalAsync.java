package com.evlemex.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.AddGoalActivity;
import com.evlemex.R;
import com.evlemex.beans.AddGoalBean;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.helper.Constants;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;

/**
 * Sends the daily goal (session id, user id, steps, calories, distance in metres, weight, water)
 * to the server. On success it stores the goal locally and returns to AddGoalActivity.
 */
public class AddUserGoalAsync extends AsyncTask<String, Void, String> {

	private AddGoalActivity activity;
	private ProgressDialog dialog;

	public AddUserGoalAsync(AddGoalActivity mActivity) {
		activity = mActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.plz_wt));
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String res = new NetworkCall().addUserGoal(params[0], params[1], params[2], params[3],
				params[4], params[5], params[6]);
		// The goal answer carries "#error" at the top level, as personal details do.
		String errorCode = new Jsonparser(res).getErrorCodePersonalDetail();
		if (errorCode.equals("0")) {
			if (Constants.databaseHelper == null) {
				Constants.databaseHelper = OpenHelperManager.getHelper(
						activity.getApplicationContext(), DatabaseHelper.class);
			}
			Constants.databaseHelper.addGoal(new AddGoalBean(Integer.parseInt(params[1]),
					params[2], params[3], Long.parseLong(params[4]), params[5], params[6]));
		}
		return errorCode;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (result.equals("0")) {
			activity.afterAddingGoal();
		} else {
			Toast.makeText(activity, activity.getString(R.string.universal_err),
					Toast.LENGTH_SHORT).show();
		}
	}
}
