/*
 * Final setup screen: it reads the device name saved under "MYMO_SERIAL" and sends it to the
 * server through AddDeviceAsync as soon as it is created. setStatus then turns the reply code into
 * status texts. Done closes the whole setup flow through broadcasts, and the hardware back key
 * does nothing.
 */
package com.evlemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.async.AddDeviceAsync;
import com.evlemex.beans.DeviceBean;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;

public class Congratulation extends Activity implements View.OnClickListener {
	Button	btnDone;

	ImageView	iv_back;
	TextView	tvStatus, tvErr;
	String		deviceName		= "";
	boolean		connected		= false;
	boolean		replace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.congratulation);
		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tvStatus = (TextView) findViewById(R.id.txt_input);
		tvErr = (TextView) findViewById(R.id.txt_msg);
		// ConnectMymo.movetonext commits this key just before starting this screen. An empty
		// string is used if nothing was stored.
		deviceName = getSharedPreferences("MYMO_SERIAL", Context.MODE_PRIVATE).getString("deviceName", "");
		syncDeviceToServer();
	}

	public void syncDeviceToServer() {
		SharedPreferences pref_Devices = getSharedPreferences("MYMO_SERIAL", Context.MODE_PRIVATE);
		replace = pref_Devices.getBoolean("replace", false);

		// The replace flag is reset with a synchronous commit right after it is read, so it
		// applies to this one upload only. A later visit sends false unless something sets the
		// flag again.
		pref_Devices.edit().putBoolean("replace", false).commit();
		// Without a network connection nothing is sent and nothing retries. The status shows the
		// no-internet text, and Done is revealed so the user can still leave.
		if (CheckConnection.isConnection(Congratulation.this))

			new AddDeviceAsync(Congratulation.this, replace).execute(deviceName);
		else {
			Toast.makeText(Congratulation.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			tvStatus.setText(getString(R.string.no_internet));
			btnDone.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The finish broadcast closes every setup screen registered for "com.evlemex.finish". The
	 * second broadcast goes out after this screen has been asked to finish.
	 */
	public void congratulation() {
		Intent finishIntent = new Intent();
		finishIntent.setAction("com.evlemex.finish");
		sendBroadcast(finishIntent);
		finish();

		Intent goToGoalFragIntent = new Intent();
		goToGoalFragIntent.setAction("com.evlemex.gotogoalfrag");
		sendBroadcast(goToGoalFragIntent);
	}

	@Override
	public void onClick(View v) {
		// Done ends the whole setup flow. The header arrow closes only this screen, with the back
		// animation, and sends no broadcast.
		if (v.getId() == R.id.btnDone)  
			congratulation();
		 else if (v.getId() == R.id.iv_back) {
			new Helper().setActivityBackAnimation(Congratulation.this);
			finish();
		}
	}

	/**
	 * The back key is swallowed, so only the two on-screen controls leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * errCode must not be null. The error text and Done become visible for every code, including
	 * codes outside the six handled, which leave both texts unchanged.
	 */
	public void setStatus(String errCode) {
		tvErr.setVisibility(View.VISIBLE);
		btnDone.setVisibility(View.VISIBLE);
		if (errCode.equals("0")) {
			Helper helper = new Helper();
			long serialNo = helper.getDeviceSerialNumber(deviceName);
			DeviceBean bean = new DeviceBean(helper.getDeviceType(deviceName), String.valueOf(serialNo));
			// The device table is cleared before the new bean is stored, so afterwards it holds
			// this device alone. Without a shared database helper nothing is stored, but the
			// screen still reports success.
			if (Constants.databaseHelper != null) {
				Constants.databaseHelper.clearDevicetable();
				Constants.databaseHelper.setDevices(bean);
			}

			tvStatus.setText(R.string.congratulations);
			tvErr.setText(R.string.remember);
			connected = true;

			Constants.MymoConnected = true;

		} else if (errCode.equals("1")) {
			tvStatus.setText(R.string.device_is);
			tvErr.setText(R.string.device_not_added);
		} else if (errCode.equals("2")) {
			tvStatus.setText(R.string.user_is);
			tvErr.setText(R.string.device_not_added);
		} else if (errCode.equals("3")) {
			tvStatus.setText(R.string.user_is_not);
			tvErr.setText(R.string.device_not_added);
		} else if (errCode.equals("4")) {
			tvStatus.setText(R.string.unknown_device);
			tvErr.setText(R.string.device_not_added);
		} else if (errCode.equals("-3")) {
			tvStatus.setText(R.string.try_again);
			tvErr.setText(R.string.device_not_added);
		}

	}
}
