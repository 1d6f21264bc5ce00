/*
 * Scans over Bluetooth LE for a nearby device whose name starts with "PD", shows its signal
 * strength as a tower icon, and offers a connect button once one is found. Control runs onCreate,
 * then initViews, then initBlAdapter, which either asks the user to turn Bluetooth on or starts
 * the scan. A refused request ends there, and a granted one resumes in onActivityResult. The scan
 * callback stores the chosen device in rssiPm and deviceName and stops the scan. Connect then
 * opens a dialog, and movetonext hands both values to DeviceProfileActivity. The database helper
 * and the MymoConnected flag live in static Constants fields that other screens also read and
 * write.
 */
package com.evlemex;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.beans.DeviceBean;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.fragment.EvlemexDialogFragment;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;

public class DevicesActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set when the database holds a device under key "101", which lets Done proceed without a live
	 * connection.
	 */
	private boolean isMymoAdded;
	private BluetoothAdapter bluetoothAdapter;
	private ImageView mIVMymo, mIVweight, mIvBeat, mIvtile, ivTower, ivSync;
	private Button mBtnConnect;
	/**
	 * RSSI of the chosen device. A scan resets it to 0, so a negative value means a device has
	 * been taken, which the connect button checks.
	 */
	private int rssiPm;
	/**
	 * Name of the chosen device, empty until one is taken. A non-empty value ends the scan.
	 */
	private String deviceName = "";
	private String TAG = DevicesActivity.class.getName();
	private Animation animation;
	/**
	 * Stays null until the first scan starts, so stopScanningBledevice can tell whether there is
	 * anything to stop.
	 */
	private LeScanCallback leScanCallback;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devices);

		// The helper is kept in a shared static field and created only once. It must exist before
		// checkMymoStatus queries it.
		if (Constants.databaseHelper == null) {
			Constants.databaseHelper = OpenHelperManager.getHelper(
					getApplicationContext(), DatabaseHelper.class);
		}
		// ivTower is found before initBlAdapter runs, because the scan start calls setTowerIcon,
		// which uses it.
		ivTower = (ImageView) findViewById(R.id.iv_mymo_signal);
		initViews();
		initBlAdapter();
		checkMymoStatus();
	}

	private void checkMymoStatus() {
		// When a stored device is found, it is recorded as added. When none is found, the
		// procedure dialog is shown.
		DeviceBean bean = Constants.databaseHelper.getDevice("101");
		if (bean != null)
			isMymoAdded = true;
		else
			showProcedureDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the shared connected flag is set on return to this screen, the status reads as
		// connected and the connect button is hidden.
		if (Constants.MymoConnected) {
			TextView tvMymoStatus = (TextView) findViewById(R.id.tvMymoStatus);
			tvMymoStatus.setText(getString(R.string.connected));
			mBtnConnect.setVisibility(View.GONE);
		}

	}

	/**
	 * Without the BLE system feature, bluetoothAdapter stays unassigned and no scan or enable
	 * request starts.
	 */
	@SuppressLint("InlinedApi")
	public void initBlAdapter() {

		/*
		 * Use this check to determine whether BLE is supported on the device.
		 */
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();
			checkBlueToothEnabled();
		}

	}

	/**
	 * If Bluetooth is off, the user is asked to enable it, and scanning waits for the result under
	 * request code 55556. Otherwise the scan starts at once.
	 */
	private void checkBlueToothEnabled() {
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 55556);
		} else {
			startScanningBledevice();
		}

	}

	public void startScanningBledevice() {
		// Resets the screen before scanning. Rssi 0 drops setTowerIcon into its inactive branch,
		// which dims the icon and hides connect while the refresh icon spins.
		mBtnConnect.setVisibility(View.GONE);
		ivSync.startAnimation(this.animation);
		rssiPm = 0;
		deviceName = "";
		setTowerIcon(rssiPm);
		leScanCallback = new LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi,
					final byte[] scanRecord) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Devices that advertise no name give null and are ignored.
						final String devicename = device.getName();

						if (devicename != null) {

							// When a device of this type is already stored, only the one whose
							// serial matches is accepted. With none stored, the first "PD" device
							// seen is taken.
							if (devicename.startsWith("PD")) {
								if (checkDeviceInDb(devicename)) {
									if (checkDevice(devicename)) {
										rssiPm = rssi;
										deviceName = devicename;
										setTowerIcon(rssiPm);
									}
								} else {
									rssiPm = rssi;
									deviceName = devicename;
									setTowerIcon(rssiPm);
								}
							}
							// The scan ends once a device was taken; other named devices are passed
							// over.
							if (deviceName.length() > 0)
								stopScanningBledevice();
						}

					}

				});

			};

		};
		// The callback is kept in leScanCallback because stopLeScan() has to receive the same
		// instance.
		bluetoothAdapter.startLeScan(leScanCallback);

	}

	/**
	 * Maps signal strength to an icon. For example, -30 gives full bars, -60 three, -80 two and
	 * -95 one, while 0 or above, or -99 and below, shows the inactive state.
	 */
	private void setTowerIcon(int rssi) {
		// Full opacity is restored first, and only the inactive branch dims the icon again.
		mIVMymo.setAlpha(1f);
		// Each active band stops the refresh spin and shows connect. The boundaries fall to the
		// weaker band, so -50 gives three bars and -70 gives two. The non-short-circuit & gives
		// the same result as && here.
		if (rssi < 0 && rssi > -50) {
			ivSync.clearAnimation();
			ivTower.setImageResource(R.drawable.signal_icon_full_small);
			ivTower.setBackgroundResource(R.drawable.connectivity_bg_small);
			mBtnConnect.setVisibility(View.VISIBLE);
		}
		else if (rssi <= -50 & rssi > -70) {
			ivSync.clearAnimation();
			ivTower.setImageResource(R.drawable.signal_icon_three_small);
			ivTower.setBackgroundResource(R.drawable.connectivity_bg_small);
			mBtnConnect.setVisibility(View.VISIBLE);
		} else if (rssi <= -70 & rssi > -90) {
			ivSync.clearAnimation();
			ivTower.setImageResource(R.drawable.signal_icon_two_small);
			ivTower.setBackgroundResource(R.drawable.connectivity_bg_small);
			mBtnConnect.setVisibility(View.VISIBLE);
		} else if (rssi <= -90 & rssi > -99) {
			ivSync.clearAnimation();
			ivTower.setImageResource(R.drawable.signal_icon_one_small);
			ivTower.setBackgroundResource(R.drawable.connectivity_bg_small);
			mBtnConnect.setVisibility(View.VISIBLE);
		} else {
			ivTower.setImageResource(R.drawable.signal_icon_default_small);
			ivTower.setBackgroundResource(R.drawable.connectivity_bg_inactive_small);
			mIVMymo.setAlpha(0.3f);
			mBtnConnect.setVisibility(View.GONE);
		}
	}

	/**
	 * Exceptions from stopping the scan are printed and swallowed, so onDestroy still finishes.
	 */
	private void stopScanningBledevice() {
		try {
			ivSync.clearAnimation();
			if (bluetoothAdapter != null && leScanCallback != null)
				bluetoothAdapter.stopLeScan(leScanCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * All four device icons start dimmed at 0.3 opacity. The rotation animation is loaded here and
	 * must exist before the scan start uses it, which is why initViews runs before initBlAdapter.
	 */
	private void initViews() {
		mIVMymo = (ImageView) findViewById(R.id.iv_mymo);
		mBtnConnect = (Button) findViewById(R.id.btn_connect);
		mIVweight = (ImageView) findViewById(R.id.iv_myweigh);
		mIvBeat = (ImageView) findViewById(R.id.iv_beat);
		mIvtile = (ImageView) findViewById(R.id.iv_tile);
		mIVMymo.setAlpha(0.3f);
		mIVweight.setAlpha(0.3f);
		mIvBeat.setAlpha(0.3f);
		mIvtile.setAlpha(0.3f);
		animation = AnimationUtils.loadAnimation(DevicesActivity.this,
				R.anim.rotation);
		ivSync = (ImageView) findViewById(R.id.ivRefresh);
		ivSync.setOnClickListener(this);
		Button button = (Button) findViewById(R.id.btnDone);
		Typeface ttf_foo = Typeface.createFromAsset(getAssets(),
				"fonts/foobar_pro_regular.otf");
		button.setTypeface(ttf_foo);
		button.setOnClickListener(this);
		TextView tvMymoStatus = (TextView) findViewById(R.id.tvMymoStatus);
		Typeface typefaceLight = Typeface.createFromAsset(getAssets(),
				"fonts/futralt_bt.ttf");
		tvMymoStatus.setTypeface(typefaceLight);
		TextView tv_header = (TextView) findViewById(R.id.tv_header);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/helvetica_neue.ttf");
		tv_header.setTypeface(typeface);
		Typeface typeface2 = Typeface.createFromAsset(getAssets(),
				"fonts/futuram1.ttf");
		TextView tv_mymo = (TextView) findViewById(R.id.tv_mymo);
		TextView tv_weight = (TextView) findViewById(R.id.tv_myweigh);
		TextView tv_beat = (TextView) findViewById(R.id.tv_beat);
		TextView tv_tile = (TextView) findViewById(R.id.tv_tile);

		tv_mymo.setTypeface(typeface2);
		tv_weight.setTypeface(typeface2);
		tv_beat.setTypeface(typeface2);
		tv_tile.setTypeface(typeface2);
		findViewById(R.id.iv_myweigh).setOnClickListener(this);

		findViewById(R.id.iv_beat).setOnClickListener(this);

		findViewById(R.id.iv_tile).setOnClickListener(this);

		findViewById(R.id.iv_back).setOnClickListener(this);
		// btn_connect is the same view as mBtnConnect. Its visibility is toggled by setTowerIcon
		// and onResume.
		findViewById(R.id.btn_connect).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {


		case R.id.iv_beat:
			Helper.showToast(DevicesActivity.this);
			break;

		case R.id.iv_tile:
			Helper.showToast(DevicesActivity.this);
			break;

		case R.id.btnDone:
			// Done proceeds when a device is connected or stored. The connected flag is cleared so
			// that a later visit does not start as connected.
			if (Constants.MymoConnected || isMymoAdded) {
				Constants.MymoConnected = false;
				Intent intent = new Intent(DevicesActivity.this,
						HomeActivity.class);
				Bundle bundle = new Bundle();
				// The extra keyed by this class's name marks the launch as coming from this
				// screen.
				bundle.putBoolean(DevicesActivity.class.getName(), true);
				intent.putExtras(bundle);
				startActivity(intent);
				new Helper().setActivityForwardAnimation(this);
				finish();
			} else
				showContinueDialog();
			break;

		case R.id.iv_back:
			finishMe();
			break;

		case R.id.ivRefresh:
			initBlAdapter();
			break;

		case R.id.btn_connect:
			// The serial is parsed from the chosen device name and passed as a decimal string to
			// dialog variant 6. With rssiPm at 0, meaning no device has been taken, a toast is
			// shown instead.
			if (rssiPm < 0) {
				Helper helper = new Helper();
				long serialno = helper.getDeviceSerialNumber(deviceName);
				EvlemexDialogFragment dialogFragment = new EvlemexDialogFragment(this);
				Bundle bundle = new Bundle();
				bundle.putInt("dialogNo", 6);
				bundle.putString("serialNo", "" + serialno);
				dialogFragment.setArguments(bundle);
				dialogFragment.show(getSupportFragmentManager(),"move to next");
			} else {
				Toast.makeText(DevicesActivity.this, getString(R.string.pm_not), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_myweigh:
			Helper.showToast(DevicesActivity.this);
			break;
		}

	}
	
	/**
	 * The device name travels under the "address" key. This screen is not finished, so it stays on
	 * the back stack.
	 */
	public void movetonext()
	{
		Intent intent = new Intent(this, DeviceProfileActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("rssi", rssiPm);
		bundle.putString("address", deviceName);
		bundle.putString("name", getString(R.string.mymo));
		intent.putExtras(bundle);
		startActivity(intent);
		new Helper().setActivityForwardAnimation(this);
		
	}

	private void showContinueDialog() {
		EvlemexDialogFragment dialogFragment = new EvlemexDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("dialogNo", 2);
		dialogFragment.setArguments(bundle);
		dialogFragment.show(getSupportFragmentManager(),"continue");
	}

	private void showProcedureDialog() {
		EvlemexDialogFragment dialogFragment = new EvlemexDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("dialogNo", 3);
		dialogFragment.setArguments(bundle);
		dialogFragment.show(getSupportFragmentManager(),"procedure");
	}

	/**
	 * Back does not call super. It goes only through finishMe and its back animation helper.
	 */
	public void onBackPressed() {
		finishMe();
	}

	private void finishMe() {
		new Helper().setActivityBackAnimation(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running scan so the callback does not keep touching this screen's views after
		// it is destroyed.
		stopScanningBledevice();
	}

	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);
		// Only a granted enable request starts the scan. A refusal leaves the screen idle until
		// the refresh icon is tapped.
		if (req == 55556) {
			if (res == RESULT_OK)
				startScanningBledevice();
		}

	}

	/**
	 * Looks up the stored device by the type derived from the name and compares its stored serial
	 * with the serial parsed from the name as a decimal string. For example, serial 1234 must
	 * equal "1234".
	 */
	private boolean checkDevice(String devicename) {
		Helper helper = new Helper();
		DeviceBean mBean = Constants.databaseHelper
				.getDevice(helper.getDeviceType(devicename));
		long serialNo = helper.getDeviceSerialNumber(devicename);
		return mBean != null && mBean.getSerialNo().equals("" + serialNo);
	}

	/**
	 * Creates the shared helper if it is still null, then reports whether a device of the name's
	 * type is stored.
	 */
	private boolean checkDeviceInDb(String devicename) {
		Helper helper = new Helper();
		String devType = helper.getDeviceType(devicename);
		if (Constants.databaseHelper != null) {
			if (Constants.databaseHelper.checkDevice(devType))
				return true;
		} else {
			Constants.databaseHelper = OpenHelperManager.getHelper(
					getApplicationContext(), DatabaseHelper.class);
			if (Constants.databaseHelper.checkDevice(devType))
				return true;
		}
		return false;
	}

}
