/*
 * Runs one Bluetooth LE pedometer session for a host Activity and reports the result through
 * PassData. The constructor calls onCreate, which binds BluetoothLeService and registers
 * mGattUpdateReceiver; once the service connects, scanning starts, and a matching device is
 * announced with a local broadcast that the receiver answers by connecting. After that, each
 * broadcast from the service advances m_send_cmd_state through notification, timestamp, battery,
 * settings and step reading. Two 5-second timers keep the session moving: m_timeoutTimer
 * disconnects when progress stalls, and killertimer restarts scanning if a connect attempt never
 * reports back. Every disconnect clears collected steps and resumes scanning, so the host must
 * call onDestroy to stop the cycle.
 */
package com.ixreno.handler;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evlemex.helper.Helper;

import de.ixbetec.mad.fitmefit.gateway.ble.HMM_ble_pm_settings;
import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_PedometerSettings2;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Action of the local broadcast the scan callback sends for a matching device; the receiver
	 * answers it by connecting.
	 */
	private static final String GATT_DEVICE_FOUND_MSG = "1001";
	private String mDeviceName;
	private Activity act;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothLeService mBluetoothLeService;
	private BluetoothAdapter.LeScanCallback leScanCallback;
	BluetoothDevice bluetoothDevice;
	/**
	 * Maps a minute's start time in seconds to that minute's nonzero step count; it is cleared on
	 * connect, on disconnect and before each read, so only one read's data is reported.
	 */
	private HashMap<Long, Byte> stepTable = null;
	/**
	 * Decoded serial of the scanned or connected device, -1 when the name does not parse; passed
	 * to success as text.
	 */
	private long serialNumber;
	/**
	 * Set once reading has finished so the disconnect that follows is not reported as an error;
	 * cleared again on each connect.
	 */
	private boolean disconnectFromEnd;
	private Timer m_timeoutTimer;
	private SendCmdState m_send_cmd_state = SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY1;
	
	
	/**
	 * Compared with Long.parseLong, so it must hold a decimal number before scanning finds a
	 * device that passes the name checks.
	 */
	private String mPedometerSerial;
	private Timer killertimer;
	private String deviceName;
	
	/**
	 * When true, scan results are checked against the serial even without "PD-" in their name.
	 */
	boolean firstTime;
	private boolean pause;
	
	private int target;
	private double stepLength;

	private String weight;
	
	private PassData passData;
	private Activity activity;
	/**
	 * The connection onCreate binds: it initializes the service and starts scanning, or finishes
	 * the host Activity when initialization fails.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {

			Log.w(TAG, "onServiceConnected");
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();

			if (!mBluetoothLeService.initialize()) {
				Log.w(TAG, "Unable to initialize Bluetooth");
				activity.finish();
			} else {
				startScanningBledevice();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			Log.w(TAG, "onServiceDisconnected");
		}
	};

	public boolean isFirstTime() {
		return firstTime;
	}

	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}

	public boolean getPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public boolean setPedometerSerialNo(String serialNo) {

		this.mPedometerSerial = serialNo;
		return true;
	}

	/**
	 * Binding and receiver registration happen inside the constructor, so activity must already be
	 * usable here.
	 */
	public MainActivity(Activity activity, PassData passData, int target, double stepLength, String weight) {
		this.activity = activity;
		this.passData = passData;
		this.target = target;
		this.stepLength = stepLength;
		this.weight = weight;
		onCreate();
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {

			Log.w(TAG, "onServiceConnected");
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();

			if (!mBluetoothLeService.initialize()) {
				Log.w(TAG, "Unable to initialize Bluetooth");
				activity.finish();
			}

			mBluetoothLeService.connect(bluetoothDevice);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			Log.w(TAG, "onServiceDisconnected");
		}
	};

	/**
	 * Rebuilt by setSettings on each connect and sent during the two settings steps; its weight
	 * also feeds the calorie calculation.
	 */
	private HMM_ble_pm_settings pmSettings = new HMM_ble_pm_settings();

	private Device_PedometerSettings2 deviceSettings = new Device_PedometerSettings2();

	/**
	 * Without the BLE feature nothing is bound or registered and bluetoothAdapter stays null, so
	 * no scan ever starts.
	 */
	public void onCreate() {

		deviceSettings = new Device_PedometerSettings2();

		stepTable = new HashMap<Long, Byte>();

		if (activity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			BluetoothManager bluetoothManager = (BluetoothManager) activity
					.getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();

			Intent gattServiceIntent = new Intent(activity,
					BluetoothLeService.class);
			activity.bindService(gattServiceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);

			// the session's events stay inside the app: registered locally only
			LocalBroadcastManager
					.getInstance(activity)
					.registerReceiver(mGattUpdateReceiver,
							makeGattUpdateIntentFilter());
		}
	}

	/**
	 * Lists every action mGattUpdateReceiver handles; an action missing here never reaches it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction(GATT_DEVICE_FOUND_MSG);
		intentFilter.addAction("100008");
		intentFilter.addAction("100009");
		intentFilter.addAction("com.example.bluetooth.le.BAT_READ_LEVEL_MSG");
		intentFilter
				.addAction("com.example.bluetooth.le.DEVICE_INFO_READ_MANUFACTURE_MSG");
		intentFilter
				.addAction("com.example.bluetooth.le.DEVICE_INFO_READ_HARDWARE_MSG");
		intentFilter
				.addAction("com.example.bluetooth.le.DEVICE_INFO_READ_SOFTWARE_MSG");
		intentFilter
				.addAction("com.example.bluetooth.le.DEVICE_INFO_READ_MODULE_NUM_MSG");
		intentFilter.addAction("100004");
		intentFilter.addAction("10005");

		return intentFilter;
	}

	/**
	 * The path taken: NOTIFY1, NOTIFY2, SEND_TIMESTAMP, READ_BATTERY, SEND_SETTINGS1,
	 * SEND_SETTINGS2, READ_SOFTWARE_VERSION, CLEAR_STEPS, FINISH.
	 */
	public enum SendCmdState {
		CMD_WAIT_FOR_ENABLE_NOTIFY1, 
		CMD_WAIT_FOR_ENABLE_NOTIFY2, 
		CMD_STATE_SEND_TIMESTAMP, 
		CND_STATE_READ_BATTERY, 
		CMD_STATE_SEND_SETTINGS1, 
		CMD_STATE_SEND_SETTINGS2, 
		CMD_STATE_READ_SOFTWARE_VERSION, 
		CMD_STATE_READ_HARDWARE_VERSION, 
		CMD_STATE_READ_MANUFACTURE_VERSION, 
		CMD_STATE_SEND_READ_STEPS, 
		CMD_STATE_CLEAR_STEPS, 
		CMD_STATE_FINISH
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			// A matching device was seen: the host is told work has started, then a connection is
			// attempted.
			if (action.equals(GATT_DEVICE_FOUND_MSG)) {
				
				passData.processing();
				Bundle bundle = intent.getExtras();
				BluetoothDevice device = (BluetoothDevice) bundle
						.getParcelable("device");
				connectToDevice(device);

			} else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED"
					.equals(action)) {
				// Cancelling killertimer keeps it from restarting the scan; the watchdog then
				// guards the handshake, which always starts again from NOTIFY1.
				stopKillerTimer();
				startTimer();
				disconnectFromEnd = false;
				m_send_cmd_state = SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY1;
				Log.d(TAG, "connected");
				setSettings();
				passData.connected();
				

			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {

				Log.d(TAG, "Disconnected");
				stopTimer();
				// Partial step data is dropped, and the handshake starts over on the next
				// connection.
				m_send_cmd_state = SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY1;
				stepTable.clear();
				
				if (!disconnectFromEnd) {
					passData.error("");

				}
				
			    startScanningBledevice();
			    
			} else if ("100008".equals(action)) {

				// The first "100008" enables notifications again and the second sends the
				// timestamp; later ones only restart the watchdog.
				if (m_send_cmd_state == SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY1) {
					m_send_cmd_state = SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY2;
					mBluetoothLeService.setCharacteristicNotification(true);

				} else if (m_send_cmd_state == SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY2) {
					m_send_cmd_state = SendCmdState.CMD_STATE_SEND_TIMESTAMP;
					mBluetoothLeService.setTimestamp(HMM_GetSysTimeInSeconds());

				}

				resetTimer();

			} else if ("100009".equals(action)) {

				// Trace: timestamp sent, READ_BATTERY; next "100009" requests the battery,
				// SEND_SETTINGS1; BAT_READ_LEVEL_MSG sends settings 1; "100009" sends settings 1,
				// SEND_SETTINGS2; "100009" sends settings 2, READ_SOFTWARE_VERSION; "100009"
				// starts reading, CLEAR_STEPS; after "10005" sets FINISH, the next "100009"
				// disconnects.
				if (m_send_cmd_state == SendCmdState.CMD_STATE_SEND_TIMESTAMP) {

					mBluetoothLeService.setTimestamp(HMM_GetSysTimeInSeconds());
					m_send_cmd_state = SendCmdState.CND_STATE_READ_BATTERY;
					resetTimer();

				} else if (m_send_cmd_state == SendCmdState.CND_STATE_READ_BATTERY) {

					// No resetTimer here, so the battery reply must come within the current
					// 5-second window.
					m_send_cmd_state = SendCmdState.CMD_STATE_SEND_SETTINGS1;
					mBluetoothLeService.getBatteryLevel();

				} else if (m_send_cmd_state == SendCmdState.CMD_STATE_SEND_SETTINGS1) {
					m_send_cmd_state = SendCmdState.CMD_STATE_SEND_SETTINGS2;
					resetTimer();

					mBluetoothLeService.setSettings1(pmSettings);

				} else if (m_send_cmd_state == SendCmdState.CMD_STATE_SEND_SETTINGS2) {
					m_send_cmd_state = SendCmdState.CMD_STATE_READ_SOFTWARE_VERSION;
					resetTimer();

					mBluetoothLeService.setSettings2(pmSettings);

				} else if (m_send_cmd_state == SendCmdState.CMD_STATE_READ_SOFTWARE_VERSION) {
					
					Log.d(TAG, "CMD_STATE_READ_SOFTWARE_VERSION");
					passData.onFirstCall();
					startReadingSteps();
					resetTimer();

				
				} else if (m_send_cmd_state == SendCmdState.CMD_STATE_FINISH) {

					Log.d(TAG, "CMD_STATE_FINISH");
				
					mBluetoothLeService.disconnect();
				}

			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {

				Log.w(TAG, "ACTION_GATT_SERVICES_DISCOVERED");

				// Notifications are enabled 400 ms later on a timer thread; the watchdog is
				// stopped first so it cannot fire during that wait.
				TimerTask myTimerTask = new TimerTask() {
					public void run() {
						try {

							if (mBluetoothLeService != null) {

								mBluetoothLeService
										.setCharacteristicNotification(true);
								startTimer();
							}
						} catch (Exception e) {

						}
					}
				};
				
				stopTimer();

				Timer timer = new Timer();
				timer.schedule(myTimerTask, 400);
			} else if ("com.example.bluetooth.le.BAT_READ_LEVEL_MSG".equals(action)) {

				// The battery reply moves straight on to settings 1; the state stays
				// SEND_SETTINGS1, so the next "100009" sends settings 1 again.
				mBluetoothLeService.setSettings1(pmSettings);

				m_send_cmd_state = SendCmdState.CMD_STATE_SEND_SETTINGS1;

			} else if ("100004".equals(action)) {

				try {
					
				
				resetTimer();
				Bundle bundle = intent.getExtras();
				// A record with start time T and values {3,0,12,0,0} stores T→3 and T+120→12; zero
				// minutes are skipped, and a record with missing extras or fewer than five values
				// is dropped by the catch.
				long time = bundle
						.getLong("com.siso.ble.hrpservice.stepTime");
				byte value[];

				value = bundle
						.getByteArray("com.siso.ble.hrpservice.stepValues");

				// five per-minute step counts starting at the given time
				if (value[0] != 0)
					stepTable.put(time, value[0]);
				if (value[1] != 0)
					stepTable.put(time + 1 * 60, value[1]);
				if (value[2] != 0)
					stepTable.put(time + 2 * 60, value[2]);
				if (value[3] != 0)
					stepTable.put(time + 3 * 60, value[3]);
				if (value[4] != 0)
					stepTable.put(time + 4 * 60, value[4]);

				} catch (Exception e) {

				}

			} else if ("10005".equals(action)) {

				resetTimer();
				// Only the end of a read counts; the state is always FINISH afterwards, so the
				// next "100009" disconnects and the disconnect is not reported as an error.
				if (m_send_cmd_state == SendCmdState.CMD_STATE_CLEAR_STEPS) {
					
					if(!stepTable.isEmpty()){
					
					mBluetoothLeService.clearReadedData(false);
					
					getUserData(stepTable);
					} else {
						
						passData.noSteps();
						
					}
					
					disconnectFromEnd = true;

					m_send_cmd_state = SendCmdState.CMD_STATE_FINISH;

				}
			}
		}
	};

	private void startScanningBledevice() {

		Log.d(TAG, "startScanningBledevice");

		// A new callback replaces leScanCallback on each start; results are handled on the UI
		// thread, and the name is taken from scanRecord by Helper, not from device.getName().
		this.leScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device,
					final int rssi, final byte[] scanRecord) {

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						String devicename = device.getName();
						Log.d(TAG, device.getAddress() + "/" + devicename);
						devicename = new Helper().getBleDeviceName(scanRecord);
						Log.e("devicename2", "" + devicename);
						if (devicename != null) {
							// A device passes when firstTime is set or its name contains "PD-",
							// scanning is not paused, and its decoded serial equals
							// mPedometerSerial; a mismatch or a "PD_" name restarts the scan.
							if ((isFirstTime() || devicename.contains("PD-"))) {
								if (!pause) {

									serialNumber = getDeviceSerialNumber(devicename);

									if (serialNumber == Long.parseLong(mPedometerSerial)) {
										deviceName = devicename;
										Intent intent = new Intent(
												GATT_DEVICE_FOUND_MSG);
										Bundle bundle = new Bundle();
										bundle.putParcelable("device",
												device);
										intent.putExtras(bundle);
										LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
										stopScanningBledevice();
									} else {

										stopScanningBledevice();
										startScanningBledevice();
									}
								}
							}  else if (devicename.contains("PD_"))
							{
								stopScanningBledevice();
								leScanCallback = null;
								startScanningBledevice();
							}
						}

					}
				});

			}
		};
		// bluetoothAdapter is set only in the BLE branch of onCreate, the only place the service
		// is bound, so every caller here runs after it was assigned.
		bluetoothAdapter.startLeScan(leScanCallback);
	}

	/**
	 * Exceptions from stopLeScan are printed and ignored, so callers can stop a scan that is not
	 * running.
	 */
	private void stopScanningBledevice() {

		try {
			Log.d(TAG, "stopScanningBledevice");
			if (bluetoothAdapter != null && leScanCallback != null)
				bluetoothAdapter.stopLeScan(leScanCallback);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Scanning stops first; if the service is not yet bound or connect returns false, scanning
	 * restarts at once, otherwise killertimer gives the connection 5 seconds to report back.
	 */
	private void connectToDevice(BluetoothDevice device) {

		Log.w(TAG, "connectToDevice");

		boolean successConnect = false;
		stopScanningBledevice();
		if (mBluetoothLeService != null) {

			successConnect = mBluetoothLeService.connect(device);

		}
		if (successConnect) {

			resetKillerTimer();

			mDeviceName = deviceName;
			serialNumber = getDeviceSerialNumber(mDeviceName);

		} else {

			startScanningBledevice();


		}
	}

	/**
	 * Seconds since the epoch, truncated to int and widened back to long.
	 */
	public static long HMM_GetSysTimeInSeconds() {

		Calendar calendar = Calendar.getInstance();

		return (int) (calendar.getTimeInMillis() / 1000);

	}

	/**
	 * A missing binding makes unbindService throw IllegalArgumentException, which ends the
	 * remaining steps but is caught.
	 */
	public void onDestroy() {
		try {
			if (mBluetoothLeService != null)
				mBluetoothLeService.disconnect();
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(mGattUpdateReceiver);
			activity.unbindService(mServiceConnection);
			stopScanningBledevice();
			mBluetoothLeService = null;
			leScanCallback = null;

		} catch (IllegalArgumentException e) {

		}
	}

	private void setSettings() {

		stepTable.clear();

		pmSettings.setBeepMode(deviceSettings.getBeepMode());
		pmSettings.setDailyTarget((short) target);
		pmSettings.setHbInterval((byte) 2);
		// Bit 0 time format, bit 1 isDatDA, bit 2 heartbeat; all three true gives 7.
		byte settings = 0;
		if (deviceSettings.isTimeFormat())
			settings = 1;

		if (deviceSettings.isDatDA())
			settings |= 2;

		if (deviceSettings.isHeartBeat())
			settings |= 0x4;
		pmSettings.setSettings(settings);
		// Bit 0 beep, bit 1 unit; both true gives 3.
		byte specificSettings = 0;
		if (deviceSettings.isBeep())
			specificSettings = 1;

		if (deviceSettings.isUnit())
			specificSettings |= 2;

		pmSettings.setSpecificSettings(specificSettings);

		// Multiplied by 100 and truncated, so 0.75 becomes 75.
		pmSettings.setStepLength((byte) (stepLength * 100));

		// "72.5" becomes 72; a null or unparsable weight falls back to 60.
		try {
			pmSettings
					.setWeight((byte) Double.parseDouble(weight));
		} catch (Exception e) {

			pmSettings.setWeight((byte) 60);
		}

		
	}

	/** Get device serial number from device name **/
	private long getDeviceSerialNumber(final String deviceName) {
		// Only names with exactly one "-" parse; in "PD-1A" the part after the dash is read as hex
		// (26) and then decoded by HMM_api, while names without a dash return -1.
		long sn = -1;

		String splitName[] = deviceName.split("-");

		if (splitName.length == 2) {
			try {
				long encodeSN = Long.parseLong(splitName[1], 16);
				Log.d(TAG, "" + encodeSN);
				sn = HMM_api.HMM_serialDecodePM(encodeSN);
			} catch (NumberFormatException e) {
				// not a serial: -1, no Mymo of ours
			}
		}

		return sn;
	}

	/**
	 * Setting CLEAR_STEPS here is what lets the "10005" broadcast finish the session.
	 */
	private void startReadingSteps() {

		boolean clearReadedStepFlag = true;
		stepTable.clear();
		mBluetoothLeService.startRead(clearReadedStepFlag);

		m_send_cmd_state = SendCmdState.CMD_STATE_CLEAR_STEPS;

	}

	/**
	 * Builds four parallel lists, one index per stored minute; order follows HashMap iteration,
	 * not time. An exception is only printed, and then no PassData callback is made.
	 */
	private void getUserData(HashMap<Long, Byte> stepTable) {
		try {

			double mets, cal;

			List<Integer> steps = new ArrayList<Integer>();
			List<Double> calories = new ArrayList<Double>();
			List<Double> metsList = new ArrayList<Double>();
			List<Long> times = new ArrayList<Long>();
			
			for (Long time : stepTable.keySet().toArray(
					new Long[0])) {

				int steps_num = Utils.unsignedToBytes(stepTable.get(time));

				mets = PM01_CalculateMets(steps_num);
				// the user's weight, as setSettings gave it to the Mymo (60 kg when unknown)
				cal = PM01_CalculateCalories(mets, Utils.unsignedToBytes(pmSettings.getWeight()));

				metsList.add(mets);
				calories.add(cal);
				steps.add(steps_num);
				times.add(time);
			}
			
			passData.success(steps, times, metsList, calories, "" + serialNumber);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private double PM01_CalculateCalories(double delta_met, double weight) {
		return delta_met * weight;

	}

	/**
	 * Per-minute METs by step count: 150 steps gives 4.5 / 60 = 0.075, and anything under 50 gives
	 * 1.3 / 60.
	 */
	double PM01_CalculateMets(int num_steps) {
		double mets;

		if (num_steps >= 250) {
			mets = 7.0;
		} else if (num_steps >= 210) {
			mets = 6.0;
		} else if (num_steps >= 180) {
			mets = 5.0;
		} else if (num_steps >= 150) {
			mets = 4.5;
		} else if (num_steps >= 130) {
			mets = 3.3;
		} else if (num_steps >= 110) {
			mets = 2.8;
		} else if (num_steps >= 90) {
			mets = 2.4;
		} else if (num_steps >= 70) {
			mets = 2.1;
		} else if (num_steps >= 50) {
			mets = 1.5;
		} else if (num_steps >= 30) {
			mets = 1.3;
		} else {
			mets = 1.3;
		}
		/* get METS for 1 minute */
		return mets / 60.0;
	}

	/**
	 * One-shot watchdog: disconnects after 5 seconds unless cancelled or reset first.
	 */
	private void startTimer() {

		m_timeoutTimer = new Timer();

		TimerTask myTimerTask = new TimerTask() {
			public void run() {

				if (mBluetoothLeService != null) {

					mBluetoothLeService.disconnect();
				}

			}
		};

		m_timeoutTimer.schedule(myTimerTask, 5000);

	}

	/**
	 * Called on each sign of progress, so a session disconnects only after 5 seconds with no
	 * progress.
	 */
	public void resetTimer() {

		if (m_timeoutTimer != null)
			m_timeoutTimer.cancel();
		m_timeoutTimer = null;

		m_timeoutTimer = new Timer();

		TimerTask myTimerTask = new TimerTask() {
			public void run() {
				Log.w(TAG, "resettimer timeout");
				if (mBluetoothLeService != null) {

					mBluetoothLeService.disconnect();
				}

			}
		};

		m_timeoutTimer.schedule(myTimerTask, 5000);

	}

	private void stopTimer() {

		if (m_timeoutTimer != null) {
			m_timeoutTimer.cancel();

		}
		m_timeoutTimer = null;

	}

	private void stopKillerTimer() {

		if (killertimer != null) {
			killertimer.cancel();

		}
		killertimer = null;

	}

	/**
	 * 5 seconds after a successful connect call, scanning restarts on the timer thread unless the
	 * connected broadcast cancels this first.
	 */
	private void resetKillerTimer() {

		if (killertimer != null)
			killertimer.cancel();
		killertimer = null;

		killertimer = new Timer();

		TimerTask myTimerTask = new TimerTask() {
			public void run() {

				startScanningBledevice();
			}
		};

		killertimer.schedule(myTimerTask, 5000);

	}

}
