/*
 * Connects the gateway to BLE pedometer and heart-rate sensors through two bound Android services.
 * The constructor picks the Bluetooth stack. On the native stack it starts and binds both services
 * and listens for adapter and bond changes, and each service, once bound, starts an LE scan. Every
 * scan hit, and every event a service posts, arrives as a Message on the weakly held inner
 * handler. The handler matches a found device against the search profiles by type code and serial
 * number, connects it, and passes later device events to the matched profile. A disconnect puts
 * the profile back into the search list and restarts scanning.
 */
package de.ixbetec.mad.fitmefit.gateway.ble;

import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.DEVICE_SOURCE_SCAN;
import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.EXTRA_RSSI;
import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.EXTRA_SOURCE;
import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.GATT_DEVICE_FOUND_MSG;
import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.HR_CONNECT_MSG;
import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.HR_DISCONNECT_MSG;
import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.MSG_DEVICE_SERVICE_HR;
import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.MSG_DEVICE_SERVICE_NONE;
import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.MSG_DEVICE_SERVICE_PM;
import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.PM_CONNECT_MSG;
import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.PM_DISCONNECT_MSG;
import static de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst.PM_READY_MSG;

import android.annotation.TargetApi;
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Base;
import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Heartrate;
import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Pedometer2;
import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(18)
public class BLEManager {

	/**
	 * PM and HR states share the values 20 and 21, so mPMState and mHRState compare equal to
	 * either pair of constants.
	 */
	private final static int PM_PROFILE_CONNECTED = 20;
	private final static int PM_PROFILE_DISCONNECTED = 21;
	private final static int HR_PROFILE_CONNECTED = 20;
	private final static int HR_PROFILE_DISCONNECTED = 21;
	private static String TAG = "BLEManager";
	protected final static int REQUEST_ENABLE_BT = 2;
	
	/**
	 * These are the profiles each scan result is matched against. The list starts empty and
	 * callers fill it. On disconnect, a matching entry is replaced by the live profile object.
	 */
	public ArrayList<Dev_Base> mSearchProfiles = null;
	
	private PMServiceNativeBLE.LocalBinderPMNativeBLE mBinderPMNativeBLE;
	private HRServiceNativeBLE.LocalBinderHRNativeBLE mBinderHRNativeBLE;
	private PMServiceNativeBLE mPMServiceNativeBLE = null;
	private HRServiceNativeBLE mHRServiceNativeBLE = null;
	/**
	 * Static, so every instance and the nested handler share it. It stays null when no BLE stack
	 * was detected, and then scanLeDevice only logs.
	 */
	private static BluetoothAdapter mBtAdapter = null;
	private BluetoothDevice mPM_Device = null;
	private BluetoothDevice mHR_Device = null;
	   
	public HashMap<Long, Byte> stepTable = null;
	public Context mContext = null;
	
	enum usingSDK {
		noSDKpresent,
		samsungSDK,
		androidNative
	}
	/**
	 * Static and shared by all instances. The constructor assigns it only when a stack is
	 * detected, so otherwise it keeps its earlier value.
	 */
	private static usingSDK m_detectSDK = usingSDK.noSDKpresent;
	
	public int mPMState = PM_PROFILE_DISCONNECTED;
	public int mHRState = HR_PROFILE_DISCONNECTED;
	
	private Handler mActivityHandler = null;
	private Handler mActivityHRHandler = null;

	@SuppressWarnings("unused")
	private boolean mAlarmTimerRunning = false;
	Dev_Pedometer2 pm_profile = null;
	Dev_Heartrate hr_profile = null;

	/**
	 * Holds the serial from the BLE_Device of the last successful heart-rate connect.
	 */
	private long hr_serial = 0;

	// Handles bond state and adapter state changes
	private BroadcastReceiver deviceStateListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive " + intent.getAction());
			String action = intent.getAction();

			// Losing the bond forgets the matching device. For heart rate the profile is dropped
			// too, so handleMessage stops forwarding HR events to it.
			if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				final int devState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				Log.d(TAG, "BluetoothDevice.ACTION_BOND_STATE_CHANGED");
				if (device.equals(mPM_Device) && devState == BluetoothDevice.BOND_NONE) {
					mPM_Device = null;
				}
				else if (device.equals(mHR_Device) && devState == BluetoothDevice.BOND_NONE) {
					mHR_Device = null;
					hr_profile = null;
				}
			}

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
				Log.d(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED"
						+ "state is" + state);
				// Adapter off clears both devices and states and stops scanning. Adapter on
				// restarts the scan only on the native stack.
				if (state == BluetoothAdapter.STATE_OFF) {
					mPM_Device = null;
					mHR_Device = null;
					mPMState = PM_PROFILE_DISCONNECTED; 
					mHRState = HR_PROFILE_DISCONNECTED;
					scanLeDevice(false);
				} else if (state == BluetoothAdapter.STATE_ON) {
					if (m_detectSDK==usingSDK.samsungSDK){
					} else if(m_detectSDK==usingSDK.androidNative){
					scanLeDevice(true);
					}
				}
			}
		}
	};

	/**
	 * On bind, mHandler becomes both the activity and the device-list handler, so service events
	 * reach the inner handler. Scanning starts only if the service initializes.
	 */
	private ServiceConnection mPMServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			Log.e(TAG, "onServiceConnected");
			if (m_detectSDK==usingSDK.samsungSDK){
			} else if(m_detectSDK==usingSDK.androidNative){
			mBinderPMNativeBLE = (PMServiceNativeBLE.LocalBinderPMNativeBLE) rawBinder;
			mPMServiceNativeBLE = mBinderPMNativeBLE.getService();
			Log.d(TAG, "onServiceConnected mPMServiceNativeBLE= "
					+ mPMServiceNativeBLE);
			mPMServiceNativeBLE.setActivityHandler(mHandler);
			mPMServiceNativeBLE.setDeviceListHandler(mHandler);
			if (!mPMServiceNativeBLE.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			} else {
				scanLeDevice(true);
			}
			}
		}
		public void onServiceDisconnected(ComponentName classname) {
			mPMServiceNativeBLE = null;
		}
	};

	/**
	 * Mirrors the PM connection. Whichever service binds and initializes first starts the scan.
	 */
	private ServiceConnection mHRServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			Log.i(TAG, "onServiceConnected");
			if (m_detectSDK==usingSDK.samsungSDK){
			} else if(m_detectSDK==usingSDK.androidNative){
			mBinderHRNativeBLE = (HRServiceNativeBLE.LocalBinderHRNativeBLE) rawBinder;
			mHRServiceNativeBLE = mBinderHRNativeBLE.getService();
			Log.d(TAG, "onServiceConnected mHRServiceNativeBLE= "
					+ mHRServiceNativeBLE);
			mHRServiceNativeBLE.setActivityHandler(mHandler);
			mHRServiceNativeBLE.setDeviceListHandler(mHandler);
			if (!mHRServiceNativeBLE.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			} else {
				scanLeDevice(true);
			}
			}
		}
		public void onServiceDisconnected(ComponentName classname) {
			mHRServiceNativeBLE = null;
		}
	};

	/**
	 * Order matters: the LE system feature selects the native stack. Without it, the Samsung SDK
	 * is probed by class name before init acts on the result.
	 */
	public BLEManager(Context _context) {
		Log.i(TAG, "BLEManager constructor");
		mSearchProfiles = new ArrayList<Dev_Base>();
		mContext = _context;
		stepTable = new HashMap<Long, Byte>();
		mContext = _context;
		
        if(_context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
        	m_detectSDK = usingSDK.androidNative;
    		final BluetoothManager bluetoothManager = (BluetoothManager) _context.getSystemService(Context.BLUETOOTH_SERVICE);
    		mBtAdapter = bluetoothManager.getAdapter();
    	} else {
        	try{
        	    // The class is loaded only to test that it is present. ClassNotFoundException
        	    // leaves m_detectSDK unchanged.
        	    Class.forName("com.samsung.android.sdk.bt.gatt.BluetoothGatt");
	       		Log.d(TAG, "Found samsung sdk");
	       		mBtAdapter 	= BluetoothAdapter.getDefaultAdapter();
	       		m_detectSDK = usingSDK.samsungSDK;
	       	} catch(ClassNotFoundException e) {
	       		Log.d(TAG, "no samsung sdk found");
	       	}  		
    	}
        init(m_detectSDK);
	}
	
	
	/**
	 * Only the native branch starts, binds or registers anything. The Samsung branch is empty.
	 */
	private void init(usingSDK _detectSDK) {
		Log.i(TAG, "init");

		if (_detectSDK == usingSDK.noSDKpresent) {
			Log.w(TAG, "noSDKpresent");
		} else if (_detectSDK==usingSDK.samsungSDK){
		} else {
			Log.d(TAG, "init() mService= " + mPMServiceNativeBLE);

			Intent bindPMIntent = new Intent(mContext, PMServiceNativeBLE.class); 
			Intent bindHRIntent = new Intent(mContext, HRServiceNativeBLE.class); 
			// Starting a service before binding keeps it running after unbind, which is why
			// onShutdown also stops both services.
			mContext.startService(bindPMIntent);
			mContext.bindService(bindPMIntent, mPMServiceConnection, Context.BIND_AUTO_CREATE);
			mContext.startService(bindHRIntent);
			mContext.bindService(bindHRIntent, mHRServiceConnection, Context.BIND_AUTO_CREATE);
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			mContext.registerReceiver(deviceStateListener, filter);
		}
	}

	/**
	 * Call this only after init took the native branch. Android throws IllegalArgumentException
	 * when asked to unbind a connection that was never bound or unregister a receiver that was
	 * never registered.
	 */
	public void onShutdown(){
		Log.i(TAG, "onShutdown");
		scanLeDevice(false);

		mContext.unbindService(mPMServiceConnection);
		mContext.unbindService(mHRServiceConnection);
		mContext.unregisterReceiver(deviceStateListener);
		mContext.stopService(new Intent(mContext, PMServiceNativeBLE.class));
		mContext.stopService(new Intent(mContext, HRServiceNativeBLE.class));
	}
	
	/**
	 * The same callback object is passed to start and stop, because stopLeScan identifies the scan
	 * by its callback.
	 */
	public void scanLeDevice(boolean enable) {
		Log.i(TAG, "scanLeDevice");

		if (mBtAdapter == null) {
			Log.w(TAG, "mBtAdapter == null");
		} else {
			if (enable) {
				Log.e(TAG, "start scanLeDevice");
				mBtAdapter.startLeScan(mLeScanCallback);
			} else {
				Log.e(TAG, "stop scanLeDevice");
				mBtAdapter.stopLeScan(mLeScanCallback);
			}
		}
	}
	
	public void startDetection(Handler _activityHandler)
	{
		mActivityHandler = _activityHandler;
	}
	
	public void stopDetection()
	{
		mActivityHandler = null;
	}
	
	public void setActivityHRHandler(Handler _handler)
	{
		mActivityHRHandler =_handler;
	}
		
	public void startScanning()
	{
		scanLeDevice(true);
	}
	
	Runnable stopScanningRunnable = new Runnable() 
	{
		@Override
		public void run() {
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
	};
	
	/*
	 * SDK independent device scan callback
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Only packs the device, RSSI and DEVICE_SOURCE_SCAN into a Bundle and enqueues it.
		// Matching and connecting then run on mHandler's thread.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			Log.e(TAG, "mLeScanCallback "+device.getName());
			Bundle mBundle = new Bundle();
			
			Message msg = Message.obtain(mHandler, MSG_DEVICE_SERVICE_NONE);
			msg.arg1 = GATT_DEVICE_FOUND_MSG;
			mBundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
			mBundle.putInt(EXTRA_RSSI, rssi);
			mBundle.putInt(EXTRA_SOURCE, DEVICE_SOURCE_SCAN);
			msg.setData(mBundle);
			msg.sendToTarget();
		}
	};

	/**
	 * Static with a WeakReference, so queued messages do not keep the manager alive. Messages
	 * arriving after it is collected are logged and dropped.
	 */
	static class BLEManagerInnerHandler extends Handler {
		WeakReference<BLEManager> mFrag;

		BLEManagerInnerHandler( BLEManager aFragment ) {
			mFrag = new WeakReference<BLEManager>( aFragment );
		}

		@Override
		public void handleMessage(Message msg) {
			// Message originating from BLE Devices
			final BLEManager thisBle = mFrag.get();
			Log.i(TAG, "handleMessage " + msg.what + "arg: " + msg.arg1);

			if(thisBle==null) {
				Log.w(TAG, "thisBle == NULL");
			} else if (msg.what == MSG_DEVICE_SERVICE_NONE) {
				Log.e(TAG, "handleMessage/MSG_DEVICE_SERVICE_NONE");
				handleNoneDeviceMsg( msg, thisBle );
			} else if (msg.what == MSG_DEVICE_SERVICE_PM) {
				Log.e(TAG, "handleMessage/MSG_DEVICE_SERVICE_PM");
				handlePMDeviceMsg( msg, thisBle );
				// Forwarding follows the manager's own handling, so the profile sees the state
				// already updated. pm_profile is not cleared on disconnect, so disconnect events
				// reach the profile too.
				if (thisBle.pm_profile!=null && thisBle.mPM_Device != null) {
					thisBle.pm_profile.onBLE_event(thisBle.mContext, msg, thisBle.mPMServiceNativeBLE, thisBle.mPM_Device);
				}
			} else if (msg.what == MSG_DEVICE_SERVICE_HR) {
				handleHRDeviceMsg( msg, thisBle );
				if (thisBle.hr_profile != null && thisBle.mHR_Device != null) {
					thisBle.hr_profile.onBLE_event(msg, thisBle.mHRServiceNativeBLE, thisBle.mHR_Device);
				}
			} 
		}
		
		/**
		 * Resolves the advertised name to a type and serial, then walks mSearchProfiles. PM and
		 * bootloader devices match profiles with device type 101, and HR devices match 120, each
		 * also requiring an equal serial.
		 */
		private void handleNoneDeviceMsg(Message msg, final BLEManager thisBle ) {
			switch (msg.arg1) {
				case GATT_DEVICE_FOUND_MSG:
					boolean deviceUnknown = true;
					final BluetoothDevice device = msg.getData().getParcelable(BluetoothDevice.EXTRA_DEVICE);
					String unknown = device.getName();
					final BLE_Device deviceType = HMM_api.BLE_getDeviceFromDeviceName(unknown);
					
					Log.i(TAG, "GATT_DEVICE_FOUND_MSG: " + deviceType.serialnumber + " " +deviceType.type);
					if (thisBle.mSearchProfiles != null) {
						for (Dev_Base profile : thisBle.mSearchProfiles) {
							if (deviceType.getType() == HMM_api.BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_PM || deviceType.getType() == HMM_api.BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_BOOTLOADER) {
								if (profile.channelSettings.deviceType == 101 && (profile.serialNumber== deviceType.serialnumber)) {
									// A bootloader hit only restarts the scan with the same
									// callback. It never connects.
									if (deviceType.getType() == HMM_api.BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_BOOTLOADER) {
										mBtAdapter.stopLeScan(thisBle.mLeScanCallback);
										mBtAdapter.startLeScan(thisBle.mLeScanCallback);
									} else {
										if (connectDevice(device, deviceType)) {
											thisBle.mPM_Device = device;
											if(profile instanceof Dev_Pedometer2) {
												thisBle.pm_profile = (Dev_Pedometer2)profile;
												thisBle.pm_profile = (Dev_Pedometer2) Utils.loadDeviceSettings(thisBle.pm_profile);
											} else if(thisBle.pm_profile!=null) {
												Log.e(TAG,"TODO CHECK THIS CASE");
												thisBle.pm_profile = null;
											}
										}
									}
									// break ends the profile loop at the first PM match, whether
									// or not connectDevice succeeded. The HR branch has no break,
									// so every matching HR profile triggers its own connect
									// attempt.
									deviceUnknown = false;
									break;
								} 
							} else if (deviceType.getType() == HMM_api.BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_HR) {
								Log.d(TAG, "type: " + profile.channelSettings.deviceType + " sn: " + profile.serialNumber);
								if (profile.channelSettings.deviceType == 120 && (profile.serialNumber== deviceType.serialnumber)) {
									if(connectDevice(device, deviceType)) {
										thisBle.mHR_Device = device;
										// For HR, a device counts as known only after
										// connectDevice returns true. For PM, any serial match
										// marks it known.
										deviceUnknown = false;
										if(profile instanceof Dev_Heartrate) {
											thisBle.hr_profile = (Dev_Heartrate)profile;
										} else if(thisBle.hr_profile!=null) {
											Log.e(TAG,"TODO CHECK THIS CASE");
											thisBle.hr_profile = null;
										}
									}
								}
							}
						}
					}
					// Unmatched PM and HR devices are reported to the activity with type code 101
					// or 120. For example, an unmatched pedometer with serial 42 yields
					// SendMsgToActivity_detectDevice(context, 42, 101). Bootloader and other types
					// are not reported.
					if (deviceUnknown) {
						Log.i(TAG, "deviceUnknown");
						if(deviceType.type == HMM_api.BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_PM) {
							Utils.SendMsgToActivity_detectDevice(thisBle.mContext,deviceType.serialnumber, (byte) 101);
						}
						if(deviceType.type == HMM_api.BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_HR) {
							Utils.SendMsgToActivity_detectDevice(thisBle.mContext,deviceType.serialnumber, (byte) 120);
						}
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}

		/**
		 * Connect and disconnect update mPMState. PM_READY_MSG is accepted here and left to the
		 * profile forwarding in handleMessage.
		 */
		private void handlePMDeviceMsg(Message msg, final BLEManager thisBle ) {
			switch (msg.arg1) {
			case PM_CONNECT_MSG:
				thisBle.mPMState = PM_PROFILE_CONNECTED;
				break;
			case PM_DISCONNECT_MSG:
				if (thisBle.pm_profile != null){
					// Each matching entry has its config saved and is replaced by the live
					// profile, which moves to the end of the list. For example, [X, A, Y] with A
					// matching becomes [X, Y, P]. Once P sits at the end it may match again, but
					// it is swapped for itself and the index then passes the end.
					for (int i=0; i<thisBle.mSearchProfiles.size(); i++){
						if(thisBle.mSearchProfiles.get(i).serialNumber == thisBle.pm_profile.serialNumber && 
								thisBle.mSearchProfiles.get(i).channelSettings.deviceType == thisBle.pm_profile.channelSettings.deviceType){
							thisBle.pm_profile.saveConfigFile();
							thisBle.mSearchProfiles.add(thisBle.pm_profile);
							thisBle.mSearchProfiles.remove(i);
						}
					}
				}
				thisBle.mPMState = PM_PROFILE_DISCONNECTED;
				if (m_detectSDK==usingSDK.samsungSDK){
				} else if(m_detectSDK==usingSDK.androidNative){
					// After a disconnect, the native stack rescans so the device can be found and
					// connected again.
					thisBle.scanLeDevice(true);
				}
				break;
			case PM_READY_MSG:
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

		private void handleHRDeviceMsg(Message msg, final BLEManager thisBle ) {
			switch (msg.arg1) {
			case HR_CONNECT_MSG:
				Log.i(TAG, "receive HR_CONNECT_MSG");
				thisBle.mHRState = HR_PROFILE_CONNECTED;
				if (thisBle.hr_profile != null) {
					break;
				}
				// without a heart rate profile the connection is handled like a disconnect
			case HR_DISCONNECT_MSG:
				Log.i(TAG, "receive HR_DISCONNECT_MSG");
				if (thisBle.hr_profile != null){
					for (int i=0; i<thisBle.mSearchProfiles.size(); i++){
						if(thisBle.mSearchProfiles.get(i).serialNumber == thisBle.hr_profile.serialNumber && 
								thisBle.mSearchProfiles.get(i).channelSettings.deviceType == thisBle.hr_profile.channelSettings.deviceType){
							thisBle.hr_profile.saveConfigFile();
							thisBle.mSearchProfiles.add(thisBle.hr_profile);
							thisBle.mSearchProfiles.remove(i);
						}
					}
				}
				// Reached both on a real disconnect and on a connect that arrives without an
				// hr_profile. Either way the state ends disconnected and scanning resumes.
				thisBle.mHRState = HR_PROFILE_DISCONNECTED;
				if (m_detectSDK==usingSDK.samsungSDK){
				} else if(m_detectSDK==usingSDK.androidNative){
					thisBle.scanLeDevice(true);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
		
		/*
		 * SDK dependent BLE service connection
		 */
		@TargetApi(18)
		private boolean connectDevice(BluetoothDevice device, BLE_Device device_type) {
			Log.i(TAG, "connectDevice");

			// The manager is re-read from the weak reference because this runs from queued
			// messages.
			final BLEManager thisBLE = mFrag.get();
			boolean result = false;
			if(thisBLE==null) {
				Log.w(TAG, "thisBLE == null");
			} else if(device == null) {
				Log.w(TAG, "device == null");
			} else if (m_detectSDK==usingSDK.samsungSDK) {
				Log.w(TAG, "mServiceSamsung == null");
			} else if (m_detectSDK==usingSDK.androidNative && thisBLE.mPMServiceNativeBLE==null) {
				Log.w(TAG, "mServiceNativeBLE == null");
			} else  {
				if (m_detectSDK==usingSDK.androidNative) {
					boolean connected = false;
					// Scanning stops before the connect attempt. It is resumed below only when no
					// connection was made.
					mBtAdapter.stopLeScan(thisBLE.mLeScanCallback);
					if (device_type.getType() == HMM_api.BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_PM) {
						if (thisBLE.mPMServiceNativeBLE !=null && thisBLE.mPMServiceNativeBLE.connect(device) == true){
							connected = true;
							// The caller replaces this with the scanned device object right after
							// this returns true.
							thisBLE.mPM_Device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());
						}
					} else if (device_type.getType() == HMM_api.BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_HR) {
						if (thisBLE.mHRServiceNativeBLE !=null) {
							if (thisBLE.mHRServiceNativeBLE.connect(device) == true){
								connected = true;
								thisBLE.hr_serial = device_type.serialnumber;
								Log.d(TAG, "HR device connected");
								thisBLE.mHR_Device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());
							} else {
								Log.d(TAG, "can't connect HR device");
							}
						} else {
							Log.d(TAG,"can't connect HR device, maybe recorder is locked");
						}
					}
					if(!connected) {
						mBtAdapter.startLeScan(thisBLE.mLeScanCallback);
					}
				}
				// result is true on every path that passes the guards, even when connect returned
				// false, in which case scanning has been restarted.
				result = true;
			}
			return result;
		}
	}
	
	/**
	 * Field initializers run in textual order before the constructor body, so mHandler exists
	 * before init binds the services. The anonymous callbacks read this field when they run, not
	 * when they are created. Handler() binds to the constructing thread's Looper, so that thread
	 * must have one.
	 */
	private BLEManagerInnerHandler mHandler = new BLEManagerInnerHandler(this);
	
}
