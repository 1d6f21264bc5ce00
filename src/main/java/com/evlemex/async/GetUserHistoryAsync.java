/*
 * Downloads a user's data as a chain of requests: profile, then health, goal and history. Each of
 * the last three goes ahead only when the one before it returned error code "0", and a scale
 * summary is fetched afterwards in every case. A notification with id 42 shows progress out of
 * three steps: onPreExecute posts it at 0, runOnUiThread moves it on one step after each stage
 * that succeeds, and completeDownload replaces the text once history is stored. The last code
 * parsed in the chain is returned to onPostExecute.
 */
package com.evlemex.async;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.evlemex.LoadingUserData;
import com.evlemex.R;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

public class GetUserHistoryAsync extends AsyncTask<String, Void, String> {
	private Context context;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	/**
	 * Count of stages that have succeeded, shown against a maximum of 3; only runOnUiThread
	 * increases it, and it is called from doInBackground, on the worker thread.
	 */
	private int progress = 0;
	private String TAG = GetUserHistoryAsync.class.getName();

	public GetUserHistoryAsync(Context context) {
		this.context = context;
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.main_logo)
		.setContentText(context.getString(R.string.simulate))
		.setWhen(System.currentTimeMillis());
		notificationManager = (NotificationManager)context. getSystemService(Context.NOTIFICATION_SERVICE);
		// The bar starts at 0 of 3, and the three steps follow the health, goal and history
		// stages.
		builder.setProgress(3, progress, false);
		notificationManager.notify(42,builder.build());
		
	}


	@Override
	protected String doInBackground(String... params) {
		EvlemexPreferences preferences = EvlemexPreferences
				.getEvlemexPreference(context);
		// The profile response's error code is never checked. getProfileInfo parses whatever comes
		// back, and the same raw string is passed on to getHealthResponse.
		String mResProfile = new NetworkCall().getPersonalInfo(
				preferences.getSessionId(), preferences.getUserId() + "");
		Jsonparser jsonparser = new Jsonparser(mResProfile);
		jsonparser.getProfileInfo(context);
		
		String mResHealth = new NetworkCall().getHealthInfo(
				preferences.getSessionId(), preferences.getUserId() + "");
		jsonparser = new Jsonparser(mResHealth);
		String error_code = jsonparser.getErrorCodePersonalDetail();
		// For example, if health returns "0" but goal returns "2", the bar stops at 1 of 3,
		// history is never requested, and "2" is returned.
		if (error_code.equals("0")) {
			runOnUiThread();
			jsonparser.getHealthResponse(preferences.getUserId(), context,mResProfile);
			
			String mResGoal = new NetworkCall().getUserGoal(preferences.getSessionId(), ""+preferences.getUserId());
			jsonparser = new Jsonparser(mResGoal);
			error_code = jsonparser.getErrorCodePersonalDetail();
			
			if (error_code.equals("0")) {
				runOnUiThread();
				jsonparser.getUserGoalResponse(preferences.getUserId(), context);
				
				String mStrhistory = new NetworkCall().getHistoryInfo(preferences.getSessionId(), preferences.getUserId()+"");
				jsonparser = new Jsonparser(mStrhistory);
				error_code = jsonparser.getErrorCodePersonalDetail();
				if (error_code.equals("0")) {
					jsonparser.getHistoryDetails(preferences.getUserId(), context);
					runOnUiThread();
					completeDownload();
				}
			}
			
		}
		
		// Runs whatever happened above, and exceptions are swallowed. Its own code decides only
		// whether the summary is stored: the result stays the history chain's.
		try{
			String mResScaleSummary = new NetworkCall().getScaleSummary(
					preferences.getSessionId(), preferences.getUserId() + "");
			jsonparser = new Jsonparser(mResScaleSummary);
			if (jsonparser.getErrorCodePersonalDetail().equals("0")) {
				jsonparser.getScaleSummaryDetails(preferences.getUserId(), context);
			}
		}catch (Exception e) {
		}
		
		return error_code;
	}
	
	private void completeDownload(){
		builder.setContentText(context.getString(R.string.downloadC));
		// A maximum and progress of 0 removes the bar, leaving only the completion text under the
		// same id 42.
		builder.setProgress(0, 0, false);
		
		notificationManager.notify(42,builder.build());
	}
	// Advances the download progress notification by one step
	private void runOnUiThread(){
			progress = progress+1;
			builder.setProgress(3, progress, false);
			notificationManager.notify( 42, builder.build());
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only "0" finishes the activity into home; it must be a LoadingUserData. A failed
		// download says so and closes the screen, and the next start loads again.
		if (result.equals("0")) {
			((LoadingUserData)context).finishActivity();
		} else {
			Toast.makeText(context, context.getString(R.string.universal_err), Toast.LENGTH_SHORT).show();
			((LoadingUserData)context).finish();
		}
	}

}
