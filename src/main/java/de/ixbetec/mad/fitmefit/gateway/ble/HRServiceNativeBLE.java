/*
 * Keeps one GATT connection to a heart-rate monitor for a bound client and reports its events
 * through mActivityHandler. Calls go in order: initialize obtains the adapter, connect opens the
 * link, and once HR_READY_MSG arrives the client calls setCharacteristicNotification(true) so that
 * measurements flow into onCharacteristicChanged. disconnect then close end the session, and
 * unbinding also closes it. mBluetoothGatt is the shared state: connect sets it, close clears it,
 * and the callbacks and public methods check it before acting.
 */
package de.ixbetec.mad.fitmefit.gateway.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

/**
 * Heart-rate twin of PMServiceNativeBLE: one GATT connection to a heart-rate monitor, its events
 * sent to the activity handler as what 9120 with arg1 HR_CONNECT_MSG, HR_DISCONNECT_MSG,
 * HR_READY_MSG or HRP_VALUE_MSG (beats per minute under "com.siso.ble.hrpservice.hrmval").
 */
public class HRServiceNativeBLE extends Service
{
	public class LocalBinderHRNativeBLE extends Binder {
		public HRServiceNativeBLE getService() {
			return HRServiceNativeBLE.this;
		}
	}

	private final static String TAG = "HRServiceNativeBLE";

	/**
	 * These are the Bluetooth SIG's Heart Rate service, Heart Rate Measurement characteristic and
	 * Client Characteristic Configuration descriptor UUIDs, looked up in
	 * setCharacteristicNotification and checked in onCharacteristicChanged.
	 */
	public static final UUID HR_SERVICE_UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	public static final UUID HR_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	private Handler mActivityHandler = null;
	private Handler mDeviceListHandler = null;

	public void setActivityHandler(Handler mHandler)
	{
		Log.d(TAG, "Activity Handler set");
		mActivityHandler = mHandler;
	}

	public void setDeviceListHandler(Handler mHandler)
	{
		Log.d(TAG, "Device List Handler set");
		mDeviceListHandler = mHandler;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			// Once close has nulled mBluetoothGatt, late connection events are dropped, so a
			// closed session sends no further message.
			if (mBluetoothGatt == null)
				return;
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				// Every message uses the same what; arg1 tells the event apart.
				Message msg = Message.obtain(mActivityHandler, HMM_BLEConst.MSG_DEVICE_SERVICE_HR);
				msg.arg1 = HMM_BLEConst.HR_CONNECT_MSG;
				Bundle mBundle = new Bundle();
				// The address is stored as a String, not as a parcelable device.
				mBundle.putString(BluetoothDevice.EXTRA_DEVICE, gatt.getDevice().getAddress());
				msg.setData(mBundle);
				// discoverServices is started inside the log call, before the connect message goes
				// out; its boolean only says whether the request began, and the result arrives
				// later in onServicesDiscovered.
				Log.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
				msg.sendToTarget();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				Message msg = Message.obtain(mActivityHandler, HMM_BLEConst.MSG_DEVICE_SERVICE_HR);
				msg.arg1 = HMM_BLEConst.HR_DISCONNECT_MSG;
				msg.sendToTarget();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery is only logged, so no ready message reaches the client.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Message msg = Message.obtain(mActivityHandler, HMM_BLEConst.MSG_DEVICE_SERVICE_HR);
				msg.arg1 = HMM_BLEConst.HR_READY_MSG;
				msg.sendToTarget();
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (HR_MEASUREMENT_UUID.equals(characteristic.getUuid())) {
				// flags bit 0 tells an 8-bit or a 16-bit heart-rate value
				int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				// For example, bytes 00 48 give flags 0 and a UINT8 of 72 at offset 1, while bytes
				// 01 48 00 give flags 1 and a little-endian UINT16, again 72.
				int format = (flags & 0x01) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16
						: BluetoothGattCharacteristic.FORMAT_UINT8;
				Message msg = Message.obtain(mActivityHandler, HMM_BLEConst.MSG_DEVICE_SERVICE_HR);
				msg.arg1 = HMM_BLEConst.HRP_VALUE_MSG;
				Bundle mBundle = new Bundle();
				mBundle.putInt("com.siso.ble.hrpservice.hrmval", characteristic.getIntValue(format, 1));
				msg.setData(mBundle);
				msg.sendToTarget();
			}
		}
	};

	public boolean initialize() {
		// The manager is cached across calls, but the adapter is read again on each call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	public boolean connect(final BluetoothDevice device) {
		if (mBluetoothAdapter == null || device == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// autoConnect false asks for a direct connection attempt; its outcome arrives later in
		// onConnectionStateChange.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return true;
	}

	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// disconnect keeps the GATT object, so close is still needed to release it; the
		// disconnected state arrives through the callback.
		mBluetoothGatt.disconnect();
	}

	public void close() {
		if (mBluetoothGatt != null) {
			// Nulling the field makes the callback ignore late events and makes disconnect and
			// setCharacteristicNotification return early.
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Turns the heart-rate measurement notifications on or off, locally and on the device.
	 */
	public void setCharacteristicNotification(boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// Before discovery has finished the service is not found, and the method returns without a
		// message.
		BluetoothGattService service = mBluetoothGatt.getService(HR_SERVICE_UUID);
		if (service == null)
			return;
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(HR_MEASUREMENT_UUID);
		if (characteristic == null)
			return;
		// Enabling locally only routes notifications to the callback; the descriptor write tells
		// the device to send them. The write completes asynchronously and its result is not
		// checked here.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// A client that unbinds without calling close still has its connection released.
		close();
		return super.onUnbind(intent);
	}

	private final IBinder mBinder = new LocalBinderHRNativeBLE();
}
