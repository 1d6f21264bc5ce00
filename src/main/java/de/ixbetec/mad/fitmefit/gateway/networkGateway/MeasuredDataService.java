/*
 * Android service that starts MeasuredDataSendThread when the not-sent folder holds anything, and
 * offers a static helper that schedules the service to run again. Each start reloads app settings
 * and gives up when external storage is not mounted. It also skips when the thread this instance
 * last started is still alive, so one instance runs one upload pass at a time.
 */
package de.ixbetec.mad.fitmefit.gateway.networkGateway;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.utils.AppConst;
import de.ixbetec.mad.fitmefit.gateway.utils.HMM_FileManager;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.io.File;

public class MeasuredDataService extends Service {

    public static final String TAG = "DataSyncService";
	
	/**
	 * Kept between starts so a new start can see whether the last upload thread is still alive.
	 */
	MeasuredDataSendThread checkFilesThread = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "enter");
		
		// Reload settings
		HMM_Global_Settings.loadSettings_App(this);
		
		if (HMM_FileManager.isExternalStorageMounted() == false) {
			// no SD card - don't send any files
			return super.onStartCommand(intent, flags, startId);
		}

		String imei = Utils.getIMEI(this);

		File notSendPath = new File(AppConst.NOT_SENT_PATH);

		if (checkFilesThread != null && checkFilesThread.isAlive() == true) {
			Log.i(TAG, "checkFilesThread is already running");
			return super.onStartCommand(intent, flags, startId);
		}

		

		// Any entry counts here, even non-XML files; the thread filters for .xml itself.
		if (existsFilesInDirectory(notSendPath) == true) {
			File sendSuccessPath = new File(AppConst.SENT_PATH);
			
			checkFilesThread = new MeasuredDataSendThread(notSendPath, sendSuccessPath, imei, this);
			checkFilesThread.start();
		}

		Log.i(TAG, "exit");

		return super.onStartCommand(intent, flags, startId);
	}

	public static void startGlobalTransmitDataTimer(Context context) {
		// Create the alarm to trigger transmit data if still necessary
		Log.d(TAG,"startGlobalTransmitDataTimer()");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, MeasuredDataService.class);
		// A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
		// so a new call replaces a pending alarm rather than adding one.
		PendingIntent pi = PendingIntent.getService(context, 123456, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// Fires 60,000 ms (one minute) from now and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1 * 60 * 1000, pi);
	}
	
	/**
	 * Returns false for a null path, a missing path, a non-directory, or an empty or unreadable
	 * listing.
	 */
	private boolean existsFilesInDirectory(File fPath) {
		if (fPath != null) {
			if (fPath.exists() && fPath.isDirectory()) {
				String[] filePathStrings = fPath.list();

				if (filePathStrings == null || filePathStrings.length <= 0)
					return false;
				else
					return true;
			}
		}
		return false;
	}
	@Override
	  public void onCreate() {
	    Log.e(TAG, "onCreate");
	    super.onCreate();
	  }

}
