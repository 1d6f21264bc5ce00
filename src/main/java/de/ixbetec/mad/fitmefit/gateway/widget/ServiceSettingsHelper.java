/*
 * Static helpers that keep gateway settings and the last readings in one private SharedPreferences
 * file named by PREFS_NAME. Each setter writes one key with a blocking commit(), and each getter
 * returns a fixed default when the key is missing. Most getters also log and fall back to their
 * initial value when the stored type differs. Night mode is kept as start and end minutes of the
 * day and tested against the local clock, and the ANT radio status enum is kept as an int. Widget
 * ids are kept as a colon-joined string, and the step count carries a seconds timestamp that
 * decides when a reload is due. The preference file is the only shared state, so any caller using
 * the same keys sees the same values.
 */
package de.ixbetec.mad.fitmefit.gateway.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ServiceSettingsHelper {
	
	private static final String TAG = "ServiceSettingsHelper";

	public static final String PREFS_NAME = "com.hmm.ant";
	
	/**
	 * Key strings inside the preference file; changing a value leaves data saved under the old key
	 * unread.
	 */
	public static final String PREFS_KEY_NOTIFICATION_ENABLE = "NOTI";
	public static final String PREFS_KEY_LOG_ENABLE = "LOG";
	public static final String PREFS_KEY_UPDATE_SERVER_INTERVAL = "USI";
    public static final String PREFS_KEY_GATEWAY_ENABLE = "GW_E";
    public static final String PREFS_KEY_LASTSTEPSUPDATE = "St_upd";
    public static final String PREFS_KEY_STEPS = "St";
    public static final String PREFS_KEY_STEPS_LAST_UPDATE_STRING = "ST_L_S";
    private static final String PREFS_KEY_WS = "WS_val";
    private static final String PREFS_KEY_BP = "BP_val";
    private static final String PREFS_KEY_BG = "BG_val";
    private static final String PREFS_KEY_ANT_RADIO_STATUS = "antstat";
    public static final String PREFS_KEY_WIDGETIDS = "WIDGET";
    public static final String PREFS_KEY_DEVICES_SERIAL_WS = "WS_S";
    public static final String PREFS_KEY_DEVICES_SERIAL_BG = "BG_S";
    public static final String PREFS_KEY_DEVICES_SERIAL_BP = "BP_S";
    public static final String PREFS_KEY_DEVICES_SERIAL_PD = "PD_S";
	public static final String PREFS_KEY_NIGHTMODE_ENABLE = "NM";
	private static final String PREFS_KEY_HR_RECORD_STARTED = "HR_REC_START";
	private static final String PREFS_KEY_HR_GPS_RECORD_STARTED = "HR_GPS_REC_START";
	public static final String PREFS_KEY_NIGHTMODE_START = "NM_S";
	public static final String PREFS_KEY_NIGHTMODE_END = "NM_E";
	public static final String PREFS_KEY_GATEWAY_ACTIVE_NOTIFY_ENABLE = "GATE_ACTIVE";
	private static final String PREFS_KEY_SOFT_IMEI = "SOF_IMEI";

	/**
	 * Persisted as an int by setAntRadioStatus; FAIL and UNKNOWN share one code, so a stored
	 * UNKNOWN reads back as FAIL.
	 */
	public enum ANTRadio_Status {OK, FAIL, UNKNOWN, NO_ANT_RADIO};
	
	/** Store the soft IMEI
	 * 
	 * @param context
	 * @param sSoftIMEI
	 */
	public static void setSoftIMEI(Context context, String sSoftIMEI) {
		// commit() writes to storage synchronously before returning, unlike apply().
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(PREFS_KEY_SOFT_IMEI, sSoftIMEI).commit();	
	}
	
	/** Return the stored soft IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getSoftIMEI(Context context) {
		// A null context yields an empty string without touching preferences; a missing key also
		// yields "".
		if (context == null) {
			return "";
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String sSoftIMEI = "";
		try {
			sSoftIMEI = prefs.getString(PREFS_KEY_SOFT_IMEI, "");
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		
		return sSoftIMEI;	
	}
	
	/** service is enabled
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isGatewayEnabled(Context context) {
		// A null context or a missing key both count as enabled, but a value of the wrong type
		// returns false, the initial value.
		if (context == null) {
			return true;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean isGatewayEnabled = false;
		try {
			isGatewayEnabled = prefs.getBoolean(PREFS_KEY_GATEWAY_ENABLE, true);
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		
		return isGatewayEnabled;	
	}
	/** HR record is started
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isHrRecordStarted(Context context) {
		// No null check here, so a null context throws NullPointerException; the same holds for
		// every method below that lacks one.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean isHrRecordStarted = false;
		try {
			isHrRecordStarted = prefs.getBoolean(PREFS_KEY_HR_RECORD_STARTED, false);
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		
		return isHrRecordStarted;	
	}
	
	/** HR GPS record is started
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isHrGPSRecordStarted(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean isHrRecordStarted = false;
		try {
			isHrRecordStarted = prefs.getBoolean(PREFS_KEY_HR_GPS_RECORD_STARTED, false);
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		
		return isHrRecordStarted;	
	}
	
	/** set HR record started
	 * 
	 * @param context
	 * @param enable
	 */
	public static void setHrRecordStart(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Stores a flag only; nothing in this class starts or stops a recording.
		prefs.edit().putBoolean(PREFS_KEY_HR_RECORD_STARTED, enable).commit();	
	}
	
	/** set HR GPS record started
	 * 
	 * @param context
	 * @param enable
	 */
	public static void setHrGPSRecordStart(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(PREFS_KEY_HR_GPS_RECORD_STARTED, enable).commit();	
	}
	
	/** set service is enabled
	 * 
	 * @param context
	 * @param enable
	 */
	public static void setGatewayEnable(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(PREFS_KEY_GATEWAY_ENABLE, enable).commit();	
	}
	
	/**
	 * Return if night mode is enabled
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNightmodeEnable(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean isNightEnable = false;
		try {
			isNightEnable = prefs.getBoolean(PREFS_KEY_NIGHTMODE_ENABLE, false);
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		
		return isNightEnable;
	}

	/**
	 * Set if night mode is enabled
	 * 
	 * @param context
	 * @param enable
	 */
	public static void setNightmodeEnable(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(PREFS_KEY_NIGHTMODE_ENABLE, enable).commit();	
	}
	
	/**
	 * Set nightmode 
	 * @param context
	 * @param start_h
	 * @param start_m
	 * @param end_h
	 * @param end_m
	 */
	public static void setNightmode(Context context, int start_h, int start_m, int end_h, int end_m) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	
        // Converts to minutes since midnight, e.g. 22:30 becomes 1350 and 6:15 becomes 375; the
        // inputs are not range-checked.
        int start = start_h * 60 + start_m;
        int end = end_h * 60 + end_m;
        // Each value is committed on its own, so the pair is not written as one atomic change.
        prefs.edit().putInt(PREFS_KEY_NIGHTMODE_START, start).commit();	
        prefs.edit().putInt(PREFS_KEY_NIGHTMODE_END, end).commit();	
	}

	/**
	 * Get nighmode times in minutes
	 * @param context
	 * @return
	 */
	public static Pair<Integer, Integer> getNightmode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Defaults of 0 and 0 make start equal end, which isInNightmode treats as no night window.
        int start = 0;
        int end = 0;
		try {
			start = prefs.getInt(PREFS_KEY_NIGHTMODE_START, 0);
			end = prefs.getInt(PREFS_KEY_NIGHTMODE_END, 0);
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		
        Pair<Integer, Integer> ret = new Pair<Integer, Integer>(start, end);
        return ret;
	}

	/**
	 * Tests whether the current local minute of the day lies inside the stored window, with the
	 * start included and the end excluded.
	 */
	public static boolean isInNightmode(Context context) {
		boolean result = false;
		final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int cur = (hour * 60 + minute);
        
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        int start = 0;
        int end = 0;
		try {
			start = prefs.getInt(PREFS_KEY_NIGHTMODE_START, 0);
			end = prefs.getInt(PREFS_KEY_NIGHTMODE_END, 0);
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		
        // Equal start and end, including the unset 0/0 case, means night mode is never active.
        if (start != end) {
	        if (start < end) {
	    		// For a window from 60 to 120, cur 60 gives true and cur 120 gives false.
	    		if (cur >= start && cur < end) {
	    			result = true;
	    		}
	
	        } else  {
	        	// night mode spans midnight
	    		if (cur >= start || cur < end) {
	    			result = true;
	    		}
	        }
        }
        
        return result;
	}
	
	public static void setAntRadioStatus(Context context, ANTRadio_Status status) {
		// OK maps to 1, FAIL and UNKNOWN to -1, and NO_ANT_RADIO to 2; 0 is never written, and a
		// null status throws NullPointerException at the switch.
		int stat = 0; 
		switch(status) {
			case OK:
				stat = 1;
				break;
			case FAIL:
			case UNKNOWN:
				stat = -1;
				break;
			case NO_ANT_RADIO:
				stat = 2;
				break;
		}

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putInt(PREFS_KEY_ANT_RADIO_STATUS, stat).commit();    
	}
	
	public static ANTRadio_Status getAntRadioStatus(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int iStatus = 0;
		try {
			iStatus = prefs.getInt(PREFS_KEY_ANT_RADIO_STATUS, 0);
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}

		// Inverse of the mapping in setAntRadioStatus; 0 (key absent) or any other unmapped value
		// gives UNKNOWN.
		ANTRadio_Status status = (iStatus == 1) ? ANTRadio_Status.OK : 
					((iStatus == -1) ? ANTRadio_Status.FAIL :
					((iStatus == 2) ? ANTRadio_Status.NO_ANT_RADIO : ANTRadio_Status.UNKNOWN));
		
		return status;
	}
	
	public static void setUpdateInterval(Context context, int updateInterval) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putInt(PREFS_KEY_UPDATE_SERVER_INTERVAL, updateInterval).commit();
	}
	
	public static int getUpdateInterval(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// 60 is returned both when the key is absent and when the stored value is not an int.
		int updateInterval = 60;
		try {
			updateInterval = prefs.getInt(PREFS_KEY_UPDATE_SERVER_INTERVAL, updateInterval);
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		
		return updateInterval;
	}

	public static void setLogEnable(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(PREFS_KEY_LOG_ENABLE, enable).commit();
	}
	
	public static boolean isLogEnable(Context context) {
		// A null context yields false, the same as a missing key.
		boolean isLogEnable = false;
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			try {
				isLogEnable = prefs.getBoolean(PREFS_KEY_LOG_ENABLE, false);
			} catch (ClassCastException ex) {
				Log.e(TAG, ex.getMessage() + "");
			}
		}
		
		return isLogEnable;
	}

	public static void setNotificationEnable(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(PREFS_KEY_NOTIFICATION_ENABLE, enable).commit();
	}
	
	public static boolean isNotificationEnable(Context context) {
		// Unlike logging, notifications default to on, both for a null context and for a missing
		// key.
		boolean isNotificationEnable = true;
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			try {
				isNotificationEnable = prefs.getBoolean(PREFS_KEY_NOTIFICATION_ENABLE, true);
			} catch (ClassCastException ex) {
				Log.e(TAG, ex.getMessage() + "");
			}
		}
		
		return isNotificationEnable;
	}

	public static void setGatewayActivNotifyEnable(Context context, boolean enable) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(PREFS_KEY_GATEWAY_ACTIVE_NOTIFY_ENABLE, enable).commit();
	}
	
	public static boolean isGatewayActivNotifyEnable(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Defaults to on when the key is absent or holds another type.
		boolean isNotificationEnable = true;
		try {
			isNotificationEnable = prefs.getBoolean(PREFS_KEY_GATEWAY_ACTIVE_NOTIFY_ENABLE, true);
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		
		return isNotificationEnable;
	}

	// Values handler
	public static void saveLastWSvalue(Context context, String val) {
		// The WS, BP and BG readings are stored as plain strings through the shared
		// setValue/getValue pair.
		setValue(PREFS_KEY_WS, context, val);
	}
	
	public static String restoreLastWSvalue(Context context) {
		return getValue(PREFS_KEY_WS, context);
	}
	
	public static void saveLastBPvalue(Context context, String val) {
		setValue(PREFS_KEY_BP, context, val);
	}
	
	public static String restoreLastBPvalue(Context context) {
		return getValue(PREFS_KEY_BP, context);
	}
	
	public static void saveLastBGvalue(Context context, String val) {
		setValue(PREFS_KEY_BG, context, val);
	}
	
	public static String restoreLastBGvalue(Context context) {
		return getValue(PREFS_KEY_BG, context);
	}
	
	private static void setValue(String key, Context context, String val) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(key, val).commit();
	}
	
	/**
	 * Returns "-" when the key is absent but "" when the stored value is not a string, so callers
	 * can see two different placeholders.
	 */
	private static String getValue(String key, Context context) {

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String sRet = "";
		try {
			sRet = prefs.getString(key, "-");
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		
		return sRet;
	}
	
	public static void saveTodaySteps(Context context, int steps) {
		// Seconds since the epoch, the same unit that isTodayStepsReloadNeeded compares against.
		long time = (System.currentTimeMillis() / 1000);
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The timestamp, display string and count go in three separate commits, with the timestamp
		// first.
		prefs.edit().putLong(PREFS_KEY_LASTSTEPSUPDATE, time).commit();
		// store last update time
		String sLastUpdate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
		prefs.edit().putString(PREFS_KEY_STEPS_LAST_UPDATE_STRING, sLastUpdate).commit();
		prefs.edit().putInt(PREFS_KEY_STEPS, steps).commit();
	}
	
	public static String restoreTodayStepsUpdateTimeAsString(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String time = "";
		try {
			time = prefs.getString(PREFS_KEY_STEPS_LAST_UPDATE_STRING, "");
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		return time;
	}
	
	public static int restoreTodaySteps(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int todaySteps = 0;
		try {
			// 0 when nothing has been saved yet.
			todaySteps = prefs.getInt(PREFS_KEY_STEPS, 0);
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		
		return todaySteps;	
	}
	
	// returns true if reload needed
	public static boolean isTodayStepsReloadNeeded(Context context, long timedifSec) {
		// Returns true when more than timedifSec seconds have passed since the stored time; e.g.
		// stored 1000 and timedifSec 300 give true at 1301 but false at 1300.
		long time = (System.currentTimeMillis() / 1000);
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long lastSaveTime = 0;
		try {
			lastSaveTime = prefs.getLong(PREFS_KEY_LASTSTEPSUPDATE, 0);

			// With no stored time, 1 is written as a marker while this call still compares with 0,
			// so it reports a reload; later calls compare with 1 and keep reporting one until
			// saveTodaySteps stores a real time.
			if (lastSaveTime == 0) {
				prefs.edit().putLong(PREFS_KEY_LASTSTEPSUPDATE, 1).commit();	
			}
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		return ((lastSaveTime + timedifSec) < time) ? true : false;
	}
	
	/**
	 * Joins the ids with ':' and no trailing separator, e.g. {5, 12, 40} becomes "5:12:40"; an
	 * empty array stores "".
	 */
	public static void saveWidgets(Context context, int[] appWidgetIds) {
		String sWidgets = "";
		for(int i=0; i < appWidgetIds.length; i++) {
			if (i == appWidgetIds.length - 1) {
				sWidgets += appWidgetIds[i];
			} else {				
				sWidgets += appWidgetIds[i] + ":";
			}
		}

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(PREFS_KEY_WIDGETIDS, sWidgets).commit();
	}

	/**
	 * Returns null when nothing is stored or no part parses; otherwise the parsed ids in their
	 * stored order.
	 */
	public static int[] restoreWidgets(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int[] ret = null;
		String sWidgets = "";
		try {
			sWidgets = prefs.getString(PREFS_KEY_WIDGETIDS, "");
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}
		List<Integer> list = new ArrayList<Integer>();
		
		if (sWidgets.length() > 0) {
			// A string without separators yields one element, so "7" comes back as {7}.
			String[] ids = sWidgets.split(":");
			if (ids.length > 0) {
				for (int i = 0; i < ids.length; i++) {
					try {
						// Parts that are not integers are skipped silently, e.g. "5:x:40" gives
						// {5, 40}.
						Integer id = Integer.parseInt(ids[i]);
						list.add(id);
					} catch (Exception ex) {};
				}
			}
			else if (ids.length == 0)
			{
				try {
					Integer id = Integer.parseInt(sWidgets);
					ret = new int[] {id};
					return ret;
				} catch (Exception ex) {};
			}
				
				
			if (list.size() > 0)
			{
				// Unboxes the collected ids into a primitive array of exactly the parsed count.
				ret = new int[list.size()];
				for(int i = 0; i < ret.length; i++) {
					ret[i] = list.get(i);
				}
			}
		}
		
		return ret;		
	}
	
	/**
	 * Resets the step timestamp to 1, so the next isTodayStepsReloadNeeded call reports a reload
	 * for any timedifSec below the current epoch seconds minus 1.
	 */
	public static void timeHasChanged(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try {
			prefs.edit().putLong(PREFS_KEY_LASTSTEPSUPDATE, 1).commit();
		} catch (ClassCastException ex) {
			Log.e(TAG, ex.getMessage() + "");
		}	
	}

}
