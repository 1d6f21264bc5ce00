/*
 * Holds the gateway's shared constants: file names, storage paths, intent action and extra keys,
 * identifier patterns, and a few mutable static switches read through small accessors. The path
 * strings are built once, when the class is first loaded, from
 * Environment.getExternalStorageDirectory(), so they keep whatever storage root was reported at
 * that moment. The per-device folders under DEVICE_PATH reuse the same short codes as the
 * DEVICE_*_PREFIX constants, which keeps folder names and prefixes in step.
 */
package de.ixbetec.mad.fitmefit.gateway.utils;

import android.os.Environment;

public class AppConst {
    public static final String TAG = "AppConst";

    public static final String WIDGET_STEPS_FILENAME = "steps.bin";

    /**
     * Starts with a slash and carries no storage root, so it has to be joined to one, the way
     * HMM_FileManager.HMM_getFile prefixes the external storage directory.
     */
    public static final String CONFIG_PATH = "/data/com.hmm.fitmefit_gateway/config/";
    public static final String APPDEV_FILENAME = "appDev.xml";
    public static final String APPDEV_CONF_FILENAME = "appDev.conf";
    public static final String APP_FILENAME = "app.xml";

    /**
     * Not final, so it can be switched at run time, unlike the constants around it.
     */
    public static boolean DEBUG_ANT_MSG = false;
    
	public static final String EXTRA_NIGHTMODE_ENABLE = "NMActive";

	public static final String EXTRA_SYNC_CONFIG = "com.hmm.fitmefit.ant.SYNC";
	public static final String EXTRA_SYNC_DEVICES = "com.hmm.fitmefit.ant.SYNC_DEVS";
	public static final String EXTRA_SYNC_MANUAL_CONFIG = "com.hmm.fitmefit.ant.SYNC_MANUAL_DEVS";
	public static final String EXTRA_CONTROL_GATEWAY = "com.hmm.fitmefit.ant.CONTROL_GATEWAY";
	public static final String EXTRA_BLE_SCAN_TIMER = "de.ixbetec.mad.fitmefit.gateway.ble_scan_timer";
	/**
	 * Values paired with the EXTRA_CONTROL_GATEWAY key: 0 stands for stop and 1 for start.
	 */
	public static final int EXTRA_VALUE_CONTROL_GATEWAY_STOP = 0;
	public static final int EXTRA_VALUE_CONTROL_GATEWAY_START = 1;
	/**
	 * With String.matches the whole input must be exactly 15 digits; with Matcher.find, a 15-digit
	 * run inside a longer string would also match.
	 */
	public static final String REGEXPRESSION_FOR_IMEI ="\\d{15}";
	/**
	 * Also 15 characters in total: an uppercase A followed by 14 digits, for example
	 * A12345678901234.
	 */
	public static final String REGEXPRESSION_FOR_SOFT_IMEI ="A\\d{14}"; 

	public static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/data/com.hmm.fitmefit_gateway/";
	public static final String LOG_FILE_PATH = BASE_PATH + "log.txt";
	public static final String NOT_SENT_PATH = Environment.getExternalStorageDirectory() + "/data/com.hmm.fitmefit_gateway/records/notSend";
	public static final String SENT_PATH = Environment.getExternalStorageDirectory() + "/data/com.hmm.fitmefite_gateway/records/send";
	public static final String WIDGET_FILE_PATH = Environment.getExternalStorageDirectory() + "/data/com.hmm.fitmefit_gateway/widget/";
	public static final String MANUAL_INPUT_IMEI_PATH = BASE_PATH + "imei";
	public static final String DEVICE_PATH = BASE_PATH + "devices/";
	/**
	 * Each of these resolves to BASE_PATH + "devices/" + code + "/", so the weight scale folder
	 * ends in devices/ws/.
	 */
	public static final String DEVICE_PAIRED_WEIGHT_SCALE_PATH = DEVICE_PATH + "ws" + "/";
	public static final String DEVICE_PAIRED_BLOOD_GLUCOSE_PATH = DEVICE_PATH + "bgc" + "/";
	public static final String DEVICE_PAIRED_BLOOD_PRESSURE_PATH = DEVICE_PATH + "bp" + "/";
	public static final String DEVICE_PAIRED_PEDOMETER_PATH = DEVICE_PATH + "pd" + "/";
	public static final String DEVICE_PAIRED_PEDOMETER2_PATH = DEVICE_PATH + "pm2" + "/";
	public static final String DEVICE_PAIRED_HEART_RATE_PATH = DEVICE_PATH + "hrm" + "/";

	public static final String DEVICE_HEART_RATE_PREFIX = "hrm";
    public static final String DEVICE_WEIGHT_SCALE_PREFIX = "ws";
    public static final String DEVICE_BLOOD_PRESSURE_PREFIX = "bp";
    public static final String DEVICE_BLOOD_GLUCOSE_PREFIX = "bgc";
    public static final String DEVICE_PEDOMETER_PREFIX = "pd";
    public static final String DEVICE_PEDOMETER2_PREFIX = "pm2";

    //------------------------ Variable for actions
    public static final String ACTION_HEART_RATE_VALUE_RECEIVED = "de.ixbetec.mad.fitmefit.gateway.hr_received";
    public static final String ACTION_DEVICE_CONNECTED_HR = "de.ixbetec.mad.fitmefit.gateway.hr_connected";
    public static final String ACTION_DEVICE_DISCONNECTED_HR = "de.ixbetec.mad.fitmefit.gateway.hr_disconnected";
    public static final String ACTION_DEVICE_CONNECTED_UNKNOWN = "de.ixbetec.mad.fitmefit.gateway.unkn_connected";
    public static final String ACTION_DEVICE_DISCONNECTED_UNKNOWN = "de.ixbetec.mad.fitmefit.gateway.unkn_disconnected";
    public static final String ACTION_GPS_HR_RECTIME = "de.ixbetec.mad.fitmefit.gateway.rectime";

    //------------------------ Variable for extras
    public static final String EXTRA_DEVICE_SERIAL = "de.ixbetec.mad.fitmefit.gateway.deviceSerial";
    public static final String EXTRA_GPS_HR_REQUEST_RECTIME = "de.ixbetec.mad.fitmefit.gateway.reqrectime";
    public static final String EXTRA_HEART_RATE_VALUE = "de.ixbetec.mad.fitmefit.gateway.hrvalue";
    public static final String EXTRA_HEART_RATE_VALUE_MIN = "de.ixbetec.mad.fitmefit.gateway.hrvalue_min";
    public static final String EXTRA_HEART_RATE_VALUE_MAX = "de.ixbetec.mad.fitmefit.gateway.hrvalue_max";
    public static final String EXTRA_HEART_RATE_VALUE_AVG = "de.ixbetec.mad.fitmefit.gateway.hrvalue_avg";
    public static final String EXTRA_REC_TIME_VALUE = "de.ixbetec.mad.fitmefit.gateway.rec_time";


    /**
     * Declared as a long, so sums with other second counts stay in long arithmetic instead of int.
     */
    public static final long SEC_FROM_1970_TO_2012 = 1325376000L;

    /**
     * Package-private, so code in this package can write it directly as well as through setHfon.
     */
    static boolean isHfon = false;

    public static boolean isHfon() {
        return isHfon;
    }

    public static void setHfon(boolean _isHfon) {
        isHfon = _isHfon;
    }

    /**
     * Defaults to true until setSupport128BitNetworkkey(false) is called.
     */
    static boolean mUse128BitNetworkKey = true;

    public static boolean isSupport128BitNetworkkey() {
        return mUse128BitNetworkKey;
    }

    //---------------- Support 128 bit network key
    public static void setSupport128BitNetworkkey(boolean support) {
        mUse128BitNetworkKey = support;
    }

    /**
     * Public and mutable with a default of true; no accessor guards writes to it.
     */
    public static boolean isShareChannelEmulation = true;

    /**
     * Always returns null, so any caller must handle a null result.
     */
    public static String getFakeIMEI() {
        return null;
    }

    /**
     * Hard-wired to false; it does not read DEBUG_ANT_MSG or any other flag.
     */
    public static boolean isDebug(){
        return false;
    }

    /**
     * Public mutable switch, true by default.
     */
    public static boolean toastEnable = true;
}
