/*
 * Runs the BLE search step of device setup. The expected serial comes from the "serialNo" extra,
 * and Bluetooth is switched on with the user's consent if needed before the scan starts. Each
 * result's name is parsed from the raw advertising record and turned into a serial by Helper, and
 * a match hands control to HomeActivity.startSyncingWithBleDevice. A two-minute timer ends a
 * fruitless search with a dialog. The isBind and isMoved flags make binding and moving on to
 * Congratulation happen at most once per screen.
 */
package com.evlemex;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.fragment.EvlemexDialogFragment;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;

/** Scans for the BLE device whose serial number was entered and starts syncing with it. */
public class ConnectMymo extends FragmentActivity implements View.OnClickListener
 {
	ImageView					iv_back;

	ProgressBar					progress;
	BluetoothBind				bind;
	long time;
	private String				deviceName	= "", deviceAddress = "";
	private BluetoothAdapter	bluetoothAdapter;
	Helper						helper;
	long						serial;
	private BluetoothAdapter.LeScanCallback				leScanCallback;
	boolean isDialogShowing ;
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen when the setup flow broadcasts "com.evlemex.finish".
			finish();
		}
	};
	 boolean isBind;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connect_mymo);
		// A missing extra gives 0, so only a device whose parsed serial is also 0 would match.
		serial = getIntent().getLongExtra("serialNo", 0);
		helper = new Helper();
		time = System.currentTimeMillis();

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		progress = (ProgressBar) findViewById(R.id.progress);

		// The ORMLite helper lives in a static field shared by several screens. It is created here
		// only when no other screen holds it, for example after DeviceProfileActivity released it.
		if (Constants.databaseHelper == null)
			Constants.databaseHelper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evlemex.finish");
		// Unregistered in onDestroy. When Congratulation broadcasts "com.evlemex.finish", this
		// screen closes as well.
		registerReceiver(finishReceiver, filter);
		Log.e("start time", String.valueOf(System.currentTimeMillis()));
		initBlAdapter();
		
		if(HomeActivity.homeActivity!=null && HomeActivity.homeActivity.mMainActivity!=null)
			HomeActivity.homeActivity.mMainActivity.onDestroy();
		

	}

	@SuppressLint("InlinedApi")
	public void initBlAdapter() {
		// Without BLE hardware the adapter stays null, and no scan or timer starts.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();

			checkBlueToothEnabled();
		}
	}

	private void checkBlueToothEnabled() {
		// Request code 55556 is matched in onActivityResult. If the user declines, no scan starts.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, 55556);
		} else {
			startScanningBledevice();
			stop();
			
			
		}
	}

	public void startScanningBledevice() {
		// Clearing the name means a restarted scan keeps nothing from an earlier, non-matching
		// device.
		deviceName = "";
		leScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

				Log.e("scanRecord", scanRecord.toString());

				final byte [] scanData = scanRecord ;
				
				runOnUiThread(new Runnable() {
					public void run() {
						Log.e("end time", String.valueOf(System.currentTimeMillis()));

						String devicename = device.getName();
						Log.e("devicename", String.valueOf(devicename));
							
							// the advertised name is read from the raw scan record
							devicename = new Helper().getBleDeviceName(scanData);
							Log.e("devicename2", String.valueOf(devicename));

							// Names not starting with "PD" are ignored while the scan goes on. For
							// a "PD" name, the serial parsed from it is compared with the entered
							// one. On a match, binding starts and the scan stops. Otherwise the
							// scan is stopped and a fresh one starts with a new callback.
							if (devicename != null && devicename.startsWith("PD")) {
							
								deviceName = devicename;
								long serialnumber = helper.getDeviceSerialNumber(deviceName);
								if (serial == serialnumber) {
									confirm();
									stopScanningBledevice();
								}else {
									
									stopScanningBledevice();
									startScanningBledevice();
								
								}
							}
					
					}

				});

			}
		};

		bluetoothAdapter.startLeScan(leScanCallback);
	}

	public void stopScanningBledevice() {
		try {
			// The check makes this a no-op when no scan was started. The catch keeps a failing
			// stopLeScan from crashing teardown or the back arrow.
			if (bluetoothAdapter != null && leScanCallback != null)
				bluetoothAdapter.stopLeScan(leScanCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopScanningBledevice();
		unregisterReceiver(finishReceiver);
	}

	public void confirm() {
		// Several results can arrive before the scan actually stops, so isBind lets the sync start
		// only once. The flag also makes the timeout in stop do nothing once binding began.
		if (!isBind) {
			isBind = true;
			if(HomeActivity.homeActivity!=null)
				HomeActivity.homeActivity.startSyncingWithBleDevice(ConnectMymo.this, String.valueOf(serial));
		}

	}



	private void showDialog() {
		try {
			EvlemexDialogFragment dialogFragment = new EvlemexDialogFragment(ConnectMymo.this);
			Bundle args = new Bundle();
			// The fragment gets dialogNo 13 in its arguments. Any exception while building or
			// showing it is printed and swallowed.
			args.putInt("dialogNo", 13);
			dialogFragment.setArguments(args);
			dialogFragment.show(getSupportFragmentManager(), "move to next");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			stopScanningBledevice();
			new Helper().setActivityBackAnimation(ConnectMymo.this);
			if(HomeActivity.homeActivity!=null && HomeActivity.homeActivity.mMainActivity!=null)
				HomeActivity.homeActivity.mMainActivity.onDestroy();
			finish();

		}

	}
	boolean isMoved;
	public void movetonext() {
		if (!isMoved) {
			isMoved = true;
			SharedPreferences pref = getSharedPreferences("MYMO_SERIAL", Context.MODE_PRIVATE);
			// The name is committed synchronously before Congratulation starts, because its
			// onCreate reads "deviceName" from these same preferences.
			pref.edit().putString("deviceName", deviceName).commit();
			Intent intent = new Intent(ConnectMymo.this, Congratulation.class);

			startActivity(intent);

			new Helper().setActivityForwardAnimation(ConnectMymo.this);
		}
	}

	/**
	 * Unlike the header arrow, the back key leaves mMainActivity alone. The scan still stops in
	 * onDestroy.
	 */
	@Override
	public void onBackPressed() {
		new Helper().setActivityBackAnimation(ConnectMymo.this);
		super.onBackPressed();
	}

	/**
	 * Starts a new scan with a fresh two-minute timer and shows the progress bar again.
	 * isDialogShowing stays true, so a later timeout stops the scan without a second dialog.
	 */
	public void rescan() {
		time = System.currentTimeMillis();

		startScanningBledevice();
		stop();
		progress.setVisibility(View.VISIBLE);

	}

	/**
	 * After 120000 ms (two minutes), if nothing was bound, this stops the scan and shows dialog
	 * 13 once. If binding has started, it does nothing.
	 */
	private void stop()
	{
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				if(!isBind)
				{
					stopScanningBledevice();
				
				if(!isDialogShowing)
				{
					showDialog();
					isDialogShowing = true;
					}
				// The progress bar is hidden only on a timeout with no binding.
				progress.setVisibility(View.GONE);
				Log.e("stop", "ble");
				}
			}
		}, 120000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only once the user has agreed to enable Bluetooth. It starts the LE scan and arms
		// the same timer.
		if (requestCode == 55556 && resultCode == RESULT_OK) {
			startScanningBledevice();
			stop();

		}
	}
}
