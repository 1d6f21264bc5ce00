/*
 * Shows one BLE device: its header name, a signal icon that updates with a beep while the device
 * keeps advertising, and whether it is registered. If the database already holds the same type and
 * serial, the screen shows connected at once. Otherwise AddDeviceAsync registers it, and setStatus
 * shows the reply code. A continuous LE scan refreshes the signal. Once connected, Done restarts
 * HomeActivity in a new task.
 */
package com.evlemex;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.async.AddDeviceAsync;
import com.evlemex.beans.DeviceBean;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;

public class DeviceProfileActivity extends BaseActivity implements View.OnClickListener {

	private String				TAG			= DeviceProfileActivity.class.getName();
	private String				name, deviceName;
	private Button				btn_done;
	private Button				btn_distance;
	private int					rssi;

	private MediaPlayer			mPlayer;
	private BluetoothAdapter	bluetoothAdapter;
	private BluetoothAdapter.LeScanCallback				leScanCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device);

		mPlayer = MediaPlayer.create(this, R.raw.beep);
		if (Constants.databaseHelper == null)
			Constants.databaseHelper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);

		// The intent must carry extras. A missing "rssi" reads as 0, which setTowerIcon leaves
		// unchanged.
		Bundle bundle = getIntent().getExtras();
		rssi = bundle.getInt("rssi");
		// The "address" extra is used as the advertised device name. Helper parses type and serial
		// from it, and scan results are matched against it by name.
		deviceName = bundle.getString("address");
		name = bundle.getString("name");

		// initViews must run first because setTowerIcon writes to btn_distance.
		initViews();
		setTowerIcon();
		// A device already in the database (same type and serial) skips the server call and is
		// shown as connected.
		if (!checkDeviceInDb())
			syncDeviceToServer();
		else {
			findViewById(R.id.pbConnect).setVisibility(View.GONE);
			TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
			tvStatus.setText(getString(R.string.connected));
			Constants.MymoConnected = true;
			btn_done.setVisibility(View.VISIBLE);

		}

		// Scanning starts only after the views exist, because the callback calls setTowerIcon.
		initBlAdapter();
	}

	/**
	 * The lookup matches the device type, then the stored serial: another device of the same type
	 * still goes to the server.
	 */
	private boolean checkDeviceInDb() {
		Helper helper = new Helper();
		String devType = helper.getDeviceType(deviceName);
		if (Constants.databaseHelper != null)
			return Constants.databaseHelper.checkDevice(devType)
					&& String.valueOf(helper.getDeviceSerialNumber(deviceName)).equals(Constants.databaseHelper.getDevice(devType).getSerialNo());
		// Without a database helper the device counts as unknown and goes to the server.
		return false;
	}

	private void initViews() {
		findViewById(R.id.ivBackBtn).setOnClickListener(this);
		findViewById(R.id.btnDone).setOnClickListener(this);

		TextView tv_header;
		tv_header = (TextView) findViewById(R.id.tv_header_text);
		tv_header.setText(name);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/helvetica_neue.ttf");
		tv_header.setTypeface(typeface);

		Typeface typeface_m = Typeface.createFromAsset(getAssets(), "fonts/futuram1.ttf");
		Typeface typeface_l = Typeface.createFromAsset(getAssets(), "fonts/futralt_bt.ttf");
		TextView tv_devicename = (TextView) findViewById(R.id.tv_devicename);

		btn_distance = (Button) findViewById(R.id.btn_distance);
		btn_done = (Button) findViewById(R.id.btnDone);
		Typeface ttf_foo = Typeface.createFromAsset(getAssets(), "fonts/foobar_pro_regular.otf");
		btn_done.setTypeface(ttf_foo);
		tv_devicename.setTypeface(typeface_m);
		btn_distance.setTypeface(typeface_l);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			// Done does nothing until a connection is confirmed. The flag is reset so the next
			// screen starts from not-connected.
			if (Constants.MymoConnected) {
				Constants.MymoConnected = false;
				Intent intent = new Intent(this, HomeActivity.class);
				Bundle b = new Bundle();
				b.putBoolean(DevicesActivity.class.getName(), true);
				intent.putExtras(b);

				// NEW_TASK with CLEAR_TASK removes every activity already in the task, so back
				// cannot return into setup. HomeActivity receives a true boolean keyed by
				// DevicesActivity's class name.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				new Helper().setActivityForwardAnimation(this);
				finish();
			}
			break;
		case R.id.ivBackBtn:
			finishMe();
			break;

		default:
			break;
		}

	}

	/**
	 * Finishes the screen with the back animation (Helper.setActivityBackAnimation).
	 */
	private void finishMe() {
		new Helper().setActivityBackAnimation(this);

	}

	/**
	 * Back goes through finishMe instead of the default handling.
	 */
	@Override
	public void onBackPressed() {
		finishMe();
	}

	/**
	 * Buckets rssi in dBm: (-50,0) strong with full bars, (-70,-50] medium with three bars,
	 * (-90,-70] low with two bars, and (-99,-90] out of range with one bar. For example, -65 falls
	 * in the medium band. A value of 0 or more, or -99 or less, leaves text and icon as they were.
	 */
	private void setTowerIcon() {
		ImageView ivTower = (ImageView) findViewById(R.id.iv_signal);
		if (rssi < 0 && rssi > -50) {
			btn_distance.setText(getString(R.string.strong));
			ivTower.setImageResource(R.drawable.signal_icon_full_big);
		} else if (rssi <= -50 && rssi > -70) {
			btn_distance.setText(getString(R.string.med));
			ivTower.setImageResource(R.drawable.signal_icon_three_big);
		} else if (rssi <= -70 && rssi > -90) {
			btn_distance.setText(getString(R.string.low));
			ivTower.setImageResource(R.drawable.signal_icon_two_big);
		} else if (rssi <= -90 && rssi > -99) {
			btn_distance.setText(getString(R.string.outof));
			ivTower.setImageResource(R.drawable.signal_icon_one_big);
		}
	}

	// ---------------------------------Syncing with
	// Server-----------------------------------------//

	private void syncDeviceToServer() {
		// Passes replace=false, unlike Congratulation, which forwards the stored flag. Offline,
		// the status reads try-again, nothing retries, and the progress bar stays visible.
		if (CheckConnection.isConnection(DeviceProfileActivity.this))
			new AddDeviceAsync(this, false).execute(deviceName);
		else {
			((TextView) findViewById(R.id.tvStatus)).setText(R.string.try_again);
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Unlike Congratulation.setStatus, success adds the device without clearing the table, and
	 * each handled failure code hides Done. errCode must not be null, and an unhandled code only
	 * hides the progress bar.
	 */
	public void setStatus(String errCode) {
		showProgress(false);
		TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
		if (errCode.equals("0")) {
			Helper helper = new Helper();
			long serialNo = helper.getDeviceSerialNumber(deviceName);
			DeviceBean bean = new DeviceBean(helper.getDeviceType(deviceName), String.valueOf(serialNo));
			if (Constants.databaseHelper != null)
				Constants.databaseHelper.setDevices(bean);

			tvStatus.setText(R.string.connected);
			Constants.MymoConnected = true;
			btn_done.setVisibility(View.VISIBLE);

		} else if (errCode.equals("1")) {
			tvStatus.setText(R.string.device_is);
			btn_done.setVisibility(View.GONE);
		} else if (errCode.equals("2")) {
			tvStatus.setText(R.string.user_is);
			btn_done.setVisibility(View.GONE);
		} else if (errCode.equals("3")) {
			tvStatus.setText(R.string.user_is_not);
			btn_done.setVisibility(View.GONE);
		} else if (errCode.equals("4")) {
			tvStatus.setText(R.string.unknown_device);
			btn_done.setVisibility(View.GONE);
		} else if (errCode.equals("-3")) {
			tvStatus.setText(R.string.try_again);
			btn_done.setVisibility(View.GONE);
		}
	}

	private void showProgress(boolean show) {
		if (show)
			findViewById(R.id.pbConnect).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.pbConnect).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The shared helper is released and the static is nulled, so the next screen that needs it
		// creates a new one in its onCreate, as ConnectMymo does.
		if (Constants.databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			Constants.databaseHelper = null;
		}
		stopScanningBledevice();

		// The field is nulled after release, and the scan callback checks it for null before
		// playing.
		mPlayer.release();
		mPlayer = null;

	}
	
	

	@SuppressLint("InlinedApi")
	private void initBlAdapter() {
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();

			checkBlueToothEnabled();
		}
	}

	private void checkBlueToothEnabled() {
		// Request code 55556 is answered in onActivityResult. Unlike ConnectMymo, no timeout is
		// armed, so the scan runs until onDestroy.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, 55556);
		} else if (bluetoothAdapter != null)
			startScanningBledevice();
	}

	public void startScanningBledevice() {
		leScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
				runOnUiThread(new Runnable() {
					public void run() {
						String devicename = device.getName();

						// Only the device this screen was opened for updates the rssi and beeps.
						if (devicename != null && devicename.equals(deviceName)) {
							// The beep restarts only after the previous one has finished, so
							// results arriving in quick succession do not overlap.
							if (mPlayer != null && !mPlayer.isPlaying())
								mPlayer.start();
							// The outer field is named explicitly because the callback parameter
							// rssi shadows it.
							DeviceProfileActivity.this.rssi = rssi;
							setTowerIcon();
						}
					}

				});

			}
		};

		bluetoothAdapter.startLeScan(leScanCallback);
	}

	private void stopScanningBledevice() {
		if (bluetoothAdapter != null && leScanCallback != null)
			bluetoothAdapter.stopLeScan(leScanCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 55556 && resultCode == RESULT_OK)
			startScanningBledevice();

	}
}
