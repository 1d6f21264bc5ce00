/*
 * Shows the serial number of the stored device and lets the user remove or replace it. When the
 * view is created, it opens the shared database helper if needed and reads the device stored under
 * key "101", keeping that device's type and serial in fields. The Remove button shows dialog
 * number 11 with the serial. removeMymo sends the type and serial to RemoveDeviceAsync when a
 * connection is present. The Replace button sets a "replace" flag in the MYMO_SERIAL preferences
 * and opens InputMymoSerial.
 */
package com.evlemex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.InputMymoSerial;
import com.evlemex.R;
import com.evlemex.async.RemoveDeviceAsync;
import com.evlemex.beans.DeviceBean;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;

public class DeviceFrag extends Fragment implements View.OnClickListener {

	TextView txt_mymo_serial;
	ImageView iv_back;
	Button btnRemove, btnReplace;
	RelativeLayout actionBar;
	/**
	 * Filled from the stored device in onViewCreated; both stay null when no device is found.
	 */
	String serialnumber, deviceType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/*
	 * To create the view for a intended layout
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.remove_replace_mymo, null);
	}

	/*
	 * This method will be called immediately after the Fragment.onCreateView(LayoutInflater, ViewGroup, Bundle) has returned,
	 * but before any saved state has been restored in to the view
	 * 
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		actionBar = (RelativeLayout) view.findViewById(R.id.actionBar);
		// The layout's own action bar is hidden on this screen.
		actionBar.setVisibility(View.GONE);

		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		txt_mymo_serial = (TextView) view.findViewById(R.id.txt_mymo_serial);
		btnRemove = (Button) view.findViewById(R.id.btnRemove);
		btnReplace = (Button) view.findViewById(R.id.btnReplace);

		// Setting click listener in fragment
		iv_back.setOnClickListener(this);
		btnRemove.setOnClickListener(this);
		btnReplace.setOnClickListener(this);

		
		// Opens the ORMLite helper only once, on the application context, and keeps it in the
		// shared Constants field for other users.
		if(Constants.databaseHelper == null){
			Constants.databaseHelper = OpenHelperManager.getHelper(getActivity()
				    .getApplicationContext(), DatabaseHelper.class);
		}
		
		// Looks up the device stored under key "101"; if there is none, the serial text keeps its
		// layout value.
		DeviceBean deviceBean = Constants.databaseHelper.getDevice("101");
		
		if (deviceBean != null) {
			deviceType = deviceBean.getDeviceType();
			serialnumber = deviceBean.getSerialNo();
			txt_mymo_serial.setText(serialnumber);
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnRemove) {
			EvlemexDialogFragment evlemexDialogFragment = new EvlemexDialogFragment(getActivity());
			Bundle args = new Bundle();
			// Passes dialog number 11 and the serial as arguments; the serial is null when no
			// device was found.
			args.putInt("dialogNo", 11);
			args.putString("serialNo", serialnumber);
			evlemexDialogFragment.setArguments(args);
			evlemexDialogFragment.show(getActivity().getSupportFragmentManager(), "remove mymo");
		} else if (view.getId() == R.id.btnReplace) {
			SharedPreferences sp = getActivity().getSharedPreferences("MYMO_SERIAL", Context.MODE_PRIVATE);
			// The flag is committed before InputMymoSerial starts, so the write has finished by
			// the time the activity opens.
			sp.edit().putBoolean("replace", true).commit();
			Intent in = new Intent(getActivity(), InputMymoSerial.class);
			startActivity(in);
			new Helper().setActivityForwardAnimation(getActivity());
		}
	}

	@SuppressLint("ShowToast")
	public void removeMymo() {

		// When offline, only a toast is shown and nothing is sent.
		if (CheckConnection.isConnection(getActivity())) {
			// Arguments are passed in the order type, then serial.
			new RemoveDeviceAsync(getActivity()).execute(deviceType, serialnumber);
			
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
	}
}
