/*
 * Process-wide singleton holding a ServiceConnection for the Bluetooth LE service. When the
 * service connects, it tells the ConnectMymo screen given to setConnActivity to move on;
 * disconnects are only logged.
 */
package com.evlemex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ixreno.handler.BluetoothLeService;

public class BluetoothBind {
	private BluetoothLeService mBluetoothLeService;
	public static BluetoothBind bind;
	HomeActivity home;
	ConnectMymo conn;
	int ocStatus,orbcStatus;
	public void setActivity(Activity _home){
		
		// Casts, so passing anything other than a HomeActivity throws ClassCastException.
		home=(HomeActivity) _home;
	}
	
	public void setConnActivity(Activity _home){
		
		conn=(ConnectMymo) _home;
	}
	
	public static BluetoothBind getInstance(){
		if(bind==null){
			bind=new BluetoothBind();
		}
		return bind;
	}
public final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {

			Log.e("service","connected");
			// Nothing happens on connect unless setConnActivity supplied a screen.
			if(conn!=null){
			conn.movetonext();
			}
			
				
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.e("service","disconnected");
		}
	};

	
	
}
