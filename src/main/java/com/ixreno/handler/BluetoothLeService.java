/*
 * Passes the pedometer GATT client's handler messages on as local broadcasts. onCreate installs a
 * main-looper Handler whose callback is this service, so each message the superclass posts to its
 * activity handler arrives in handleMessage on the main thread. There arg1 picks an action string,
 * and the message's data Bundle goes along as extras. Binding returns a LocalBinder that hands the
 * caller this very instance.
 */
package com.ixreno.handler;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import de.ixbetec.mad.fitmefit.gateway.ble.HMM_BLEConst;
import de.ixbetec.mad.fitmefit.gateway.ble.PMServiceNativeBLE;

/**
 * The pedometer session MainActivity binds: the gateway's GATT client, whose handler events are
 * sent on as local broadcasts, which only MainActivity's receiver in this app hears.
 */
public class BluetoothLeService extends PMServiceNativeBLE implements Handler.Callback {

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// Because the handler uses the main looper, handleMessage runs on the main thread whatever
		// thread sends the message.
		setActivityHandler(new Handler(Looper.getMainLooper(), this));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String action;
		// Only arg1 selects the event, not what; any code outside these eight cases is consumed by
		// returning true without a broadcast.
		switch (msg.arg1) {
		case HMM_BLEConst.PM_CONNECT_MSG: action = ACTION_GATT_CONNECTED; break;
		case HMM_BLEConst.PM_DISCONNECT_MSG: action = ACTION_GATT_DISCONNECTED; break;
		case HMM_BLEConst.PM_READY_MSG: action = ACTION_GATT_SERVICES_DISCOVERED; break;
		case HMM_BLEConst.PD_NOTIFY_ENABLE: action = "100008"; break;
		case HMM_BLEConst.PM_CMD_SUCCESS: action = "100009"; break;
		case HMM_BLEConst.BAT_READ_LEVEL_MSG: action = "com.example.bluetooth.le.BAT_READ_LEVEL_MSG"; break;
		case HMM_BLEConst.PM_VALUE_MSG: action = "100004"; break;
		case HMM_BLEConst.PM_VALUE_END_MSG: action = "10005"; break;
		default: return true;
		}
		// putExtras copies the message's Bundle entries into the intent, so receivers read them
		// under the keys the sender used.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtras(msg.getData()));
		return true;
	}
}
