/*
 * Downloads a user's personal, health, goal and history records in the background, passes each
 * response to Jsonparser, and shows progress in a notification. onCreate posts notification 42
 * with a three-step bar. onHandleIntent reads the session and user id from EvlemexPreferences,
 * calls NetworkCall for each stage in turn, and moves the bar forward after each successful stage.
 * When all three stages succeed, completeDownload replaces the bar with a finished message.
 */
package com.evlemex.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evlemex.R;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

public class StoreUserdetailService extends IntentService {
	private NotificationCompat.Builder builder;
	private NotificationManager notificationManager;
	private int progress = 0;
	private String TAG = StoreUserdetailService.class.getName();

	public StoreUserdetailService() {
		super(StoreUserdetailService.class.getName());
	}

	public StoreUserdetailService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.main_logo)
				.setContentText(getString(R.string.simulate))
				.setWhen(System.currentTimeMillis());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The maximum of 3 matches the three progress steps in onHandleIntent, so a full run moves
		// the bar from 0 to 3.
		builder.setProgress(3, progress, false);
		notificationManager.notify(42, builder.build());

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		EvlemexPreferences preferences = EvlemexPreferences
				.getEvlemexPreference(this);
		// each download's bar starts empty
		progress = 0;
		// The int user id becomes a string by concatenation; EvlemexPreferences returns -1 when no
		// id is set, and that is sent as "-1".
		String userdetail = new NetworkCall().getPersonalInfo(preferences.getSessionId(),
				preferences.getUserId() + "");
		Jsonparser parser = new Jsonparser(userdetail);
		String personalcode = parser.getErrorCodePersonalDetail();
		// Both requests are made before either error code is checked, so the health call is made
		// even when the personal-details call failed.
		String healthdetail = new NetworkCall().getHealthInfo(preferences.getSessionId(),
				preferences.getUserId() + "");
		parser = new Jsonparser(healthdetail);
		// Each stage runs only when the previous responses' error codes are "0" (the user details
		// and health first); any other code ends the method with the bar partly filled.
		if (personalcode.equals("0") && parser.getErrorCodePersonalDetail().equals("0")) {
			runOnUiThread();
			// extracting health detail
			parser.getHealthResponse(preferences.getUserId(), this, userdetail);
			String goaldetail = new NetworkCall().getUserGoal(preferences.getSessionId(),
					preferences.getUserId() + "");
			parser = new Jsonparser(goaldetail);
			String errorcode = parser.getErrorCodePersonalDetail();
			Log.e("1", "getusergoal");
			if (errorcode.equals("0")) {
				runOnUiThread();
				// extracting usergoal detail

				parser.getUserGoalResponse(preferences.getUserId(), this);
				String historyDetail = new NetworkCall().getHistoryInfo(
						preferences.getSessionId(), "" + preferences.getUserId());
				parser = new Jsonparser(historyDetail);
				if (parser.getErrorCodePersonalDetail().equals("0")) {

					parser.getHistoryDetails(preferences.getUserId(), this);
					runOnUiThread();
					completeDownload();
				}

			}

		}
	}

	private void completeDownload() {
		builder.setContentText(getString(R.string.downloadC));
		// A maximum and progress of zero remove the bar and leave only the completion text.
		builder.setProgress(0, 0, false);
		notificationManager.notify(42, builder.build());
	}

	private void runOnUiThread() {
		Log.e(TAG, "upadting Progress in notification");
		// progress is a field, so each call within one onHandleIntent run adds to the count that
		// was reset there; the three calls take it from 1 to 3.
		progress++;
		builder.setProgress(3, progress, false);
		notificationManager.notify(42, builder.build());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "service destroy successfully");
	}

}
