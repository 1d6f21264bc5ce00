/*
 * Shows the serial number of the device record stored under "101" and offers to remove or replace
 * it. Remove opens dialog 11 with that serial. removeMymo, afterRemoveMymo and goToGoalFrag are
 * public and not called within this class; between them they run RemoveDeviceAsync, show the
 * closing dialog 12, then broadcast and finish. Replace marks "replace" in the "MYMO_SERIAL"
 * preferences and opens InputMymoSerial. The database helper is a static field on Constants,
 * created here only if it is still null.
 */
package com.evlemex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.async.RemoveDeviceAsync;
import com.evlemex.beans.DeviceBean;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.fragment.EvlemexDialogFragment;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;

public class RemoveReplaceMymo extends FragmentActivity implements OnClickListener {
	ImageView iv_back;
	TextView txt_mymo_serial;
	Button btnRemove, btnReplace;
	/**
	 * Both stay null when no record exists for "101", and are then passed on unchanged to the
	 * dialog and the remove task.
	 */
	String serialnumber;
	String deviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remove_replace_mymo);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		txt_mymo_serial = (TextView) findViewById(R.id.txt_mymo_serial);
		btnRemove = (Button) findViewById(R.id.btnRemove);
		btnReplace = (Button) findViewById(R.id.btnReplace);
		iv_back.setOnClickListener(this);
		btnRemove.setOnClickListener(this);
		btnReplace.setOnClickListener(this);
		if (Constants.databaseHelper == null) {
			Constants.databaseHelper = OpenHelperManager.getHelper(
					getApplicationContext(), DatabaseHelper.class);
		}

		// When getDevice yields null, the serial label keeps whatever text the layout gives it.
		DeviceBean deviceListBean = Constants.databaseHelper.getDevice("101");
		if (deviceListBean != null) {
			deviceType = deviceListBean.getDeviceType();
			serialnumber = deviceListBean.getSerialNo();
			txt_mymo_serial.setText(serialnumber);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRemove) {
			EvlemexDialogFragment dialogFrag = new EvlemexDialogFragment(
					RemoveReplaceMymo.this);
			Bundle bundle = new Bundle();
			bundle.putInt("dialogNo", 11);
			bundle.putString("serialNo", serialnumber);
			dialogFrag.setArguments(bundle);
			dialogFrag.show(getSupportFragmentManager(), "remove mymo");
		} else if (v.getId() == R.id.btnReplace) {
			if (CheckConnection.isConnection(this)) {
				// The flag is committed before InputMymoSerial starts, so it is already stored
				// when that screen opens.
				getSharedPreferences("MYMO_SERIAL", MODE_PRIVATE).edit().putBoolean("replace", true).commit();
				Intent intent = new Intent(this, InputMymoSerial.class);
				startActivity(intent);
				new Helper().setActivityForwardAnimation(this);
			} else {
				Toast.makeText(this, getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.iv_back) {
			new Helper().setActivityBackAnimation(this);
			// Unlike onBackPressed, this path calls finish() itself after the animation.
			finish();
		}

	}

	public void removeMymo() {

		if (CheckConnection.isConnection(this)) {

			// The device type goes first and the serial second.
			new RemoveDeviceAsync(RemoveReplaceMymo.this).execute(deviceType,
					serialnumber);

		} else {

			Toast.makeText(this, getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();

		}

	}

	public void afterRemoveMymo() {

		EvlemexDialogFragment dialogfrag = new EvlemexDialogFragment(
				RemoveReplaceMymo.this);
		Bundle bundle = new Bundle();
		bundle.putInt("dialogNo", 12);

		dialogfrag.setArguments(bundle);
		// Not cancelable, so the user can't dismiss dialog 12 by tapping outside it or pressing
		// back.
		dialogfrag.setCancelable(false);
		dialogfrag.show(getSupportFragmentManager(), null);

	}

	@Override
	public void onBackPressed() {
		new Helper().setActivityBackAnimation(this);
		super.onBackPressed();
	}

	/**
	 * The static flag is set before broadcasting "com.evlemex.checkmymo", so receivers already see
	 * isMymoRemoved as true.
	 */
	public void goToGoalFrag() {
		HomeActivity.isMymoRemoved = true;
		Intent checkMymoIntent = new Intent();
		checkMymoIntent.setAction("com.evlemex.checkmymo");
		sendBroadcast(checkMymoIntent);
		finish();
	}

}
