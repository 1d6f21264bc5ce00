/*
 * Integer and string constants shared by the BLE services and the manager's inner handler. The
 * MSG_DEVICE_SERVICE_* values go in Message.what and choose the handler branch. The PM_* and HR_*
 * event codes go in arg1 and choose a case within that branch, so codes must differ within each
 * family's switch. The EXTRA_* strings are Bundle keys for message data.
 */
package de.ixbetec.mad.fitmefit.gateway.ble;

public class HMM_BLEConst
{
	/**
	 * Carried in arg1 under what = MSG_DEVICE_SERVICE_NONE. Any other arg1 there falls through to
	 * Handler's default handling.
	 */
	public final static int GATT_DEVICE_FOUND_MSG = 100;
	public final static int MSG_DEVICE_SERVICE_NONE = 9000;
	public final static int MSG_DEVICE_SERVICE_PM = 9101;
	public final static int MSG_DEVICE_SERVICE_HR = 9120;
	// event handler messages
	public final static int PM_CONNECT_MSG = 10001;
	public final static int PM_DISCONNECT_MSG = 10002;
	public final static int PM_READY_MSG = 10003;
	public final static int PM_VALUE_MSG = 10004;
	public final static int PM_VALUE_END_MSG = 10005;
	public final static int PD_NOTIFY_ENABLE = 10006;
	public final static int PM_CMD_SUCCESS = 10007;
	public final static int BAT_READ_LEVEL_MSG = 10008;
	public final static int DEVICE_INFO_READ_SOFTWARE_MSG = 10009;
	public final static int DEVICE_INFO_READ_HARDWARE_MSG = 10010;
	public final static int DEVICE_INFO_READ_MANUFACTURE_MSG = 10011;
	public final static int DEVICE_INFO_READ_MODULE_NUM_MSG = 10012;
	// HR Msgs
	public final static int HRP_VALUE_MSG = 1200;
	public final static int HR_READY_MSG = 1201;
	public final static int HR_DISCONNECT_MSG = 1202;
	public final static int HR_CONNECT_MSG = 1203;
	// user defines
	public final static int RESET_ENERGY_EXPANDED = 1;
	// device tracking
	public final static int DEVICE_SOURCE_SCAN = 0;
	public final static int DEVICE_SOURCE_BONDED = 1;
	public final static int DEVICE_SOURCE_CONNECTED = 2;
	public final static String EXTRA_DEVICE = "DEVICE";
	public final static String EXTRA_ADDR = "ADDRESS";
	public final static String EXTRA_RSSI = "RSSI";
	public final static String EXTRA_SOURCE = "SOURCE";
}
