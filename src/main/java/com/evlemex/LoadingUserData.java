/*
 * Shows a loading screen that ensures the shared database helper exists, then starts
 * GetUserHistoryAsync with this activity when a network connection is available. finishActivity
 * saves the loaded flag, opens HomeActivity and closes this screen. Back is blocked with a toast,
 * so the user cannot leave while loading.
 */
package com.evlemex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.async.GetUserHistoryAsync;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.preferences.EvlemexPreferences;

public class LoadingUserData extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loadingscreen);
		initViews();
		// The shared helper is created before the history task starts, if no other screen has
		// created it yet.
		if (Constants.databaseHelper == null) {
			Constants.databaseHelper = OpenHelperManager.getHelper(
					getApplicationContext(), DatabaseHelper.class);
		}
		// Without a connection no task starts: the screen says so and closes, and the next start
		// loads again.
		if (CheckConnection.isConnection(this)) {
			new GetUserHistoryAsync(this).execute();
		} else {
			new Helper().showNoInternetToast(this);
			finish();
		}
		
	}

	private void initViews() {
		TextView tvLoad = (TextView) findViewById(R.id.tvloading);
		TextView tvPlz = (TextView) findViewById(R.id.tvPlz);
		Typeface ttfL = Typeface.createFromAsset(getAssets(),
                "fonts/futralt_bt.ttf");
		Typeface ttfM = Typeface.createFromAsset(getAssets(),
                "fonts/futuram1.ttf");
		tvLoad.setTypeface(ttfL);
		tvPlz.setTypeface(ttfM);
	}
	
	public void finishActivity() {
		// The loaded flag is saved before HomeActivity opens.
		EvlemexPreferences.getEvlemexPreference(this).setLoaded(true);
		Intent intent = new Intent(LoadingUserData.this,HomeActivity.class);
		startActivity(intent);
		new Helper().setActivityForwardAnimation(this);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so Back never leaves this screen.
		Toast.makeText(this, getString(R.string.cannotgoback), Toast.LENGTH_SHORT).show();
	}

}
