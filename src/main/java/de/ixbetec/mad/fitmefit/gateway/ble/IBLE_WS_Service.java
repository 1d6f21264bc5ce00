/*
 * Declares constants and operations for a BLE weight scale service. Many of its members repeat
 * IBLE_PM_Service with the same values: the action and extra names, connection states, record
 * access codes, bit masks, battery and heart rate names, and every method signature. It adds a
 * block of integer message codes, the weight scale and settings service UUIDs, and weight value
 * names. The method signatures, including the step-named ones and those taking
 * HMM_ble_pm_settings, match IBLE_PM_Service exactly, so one body per method satisfies both
 * interfaces.
 */
package de.ixbetec.mad.fitmefit.gateway.ble;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public interface IBLE_WS_Service {
    /**
     * A class implementing both interfaces must qualify these and the other shared constant names,
     * as in IBLE_WS_Service.STATE_CONNECTED. A simple name inherited from two interfaces is
     * ambiguous and does not compile.
     */
    String ACTION_GATT_CONNECTED =
            "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    String ACTION_GATT_DISCONNECTED =
            "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    String ACTION_GATT_SERVICES_DISCOVERED =
            "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    String ACTION_DATA_AVAILABLE =
            "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    String EXTRA_DATA =
            "com.example.bluetooth.le.EXTRA_DATA";
    String EXTRA_STATUS =
            "STATUS";
    String EXTRA_UUID =
            "UUID";
    String EXTRA_VALUE =
            "VALUE";
    String EXTRA_CONNECTED =
            "CONNECTED";

    int STATE_DISCONNECTED = 0;
    int STATE_CONNECTING = 1;
    int STATE_CONNECTED = 2;

    /**
     * Message codes run consecutively from 10001 to 10012, and each is distinct. As compile-time
     * int constants they can serve as case labels in a switch.
     */
    int PM_CONNECT_MSG = 10001;
    int PM_DISCONNECT_MSG = 10002;
    int PM_READY_MSG = 10003;
    int PM_VALUE_MSG = 10004;
    int PM_VALUE_END_MSG = 10005;
    int PD_NOTIFY_ENABLE = 10006;
    int PM_CMD_SUCCESS = 10007;
    int BAT_READ_LEVEL_MSG = 10008;
    int DEVICE_INFO_READ_SOFTWARE_MSG = 10009;
    int DEVICE_INFO_READ_HARDWARE_MSG = 10010;
    int DEVICE_INFO_READ_MANUFACTURE_MSG = 10011;
    int DEVICE_INFO_READ_MODULE_NUM_MSG = 10012;

    /*####################################################################################################
#########################################  WEIGHT SCALE SERVICE ######################################
##################################################################################################*/
// WEIGHT SCALE SERVICE
public final static UUID WS_SERVICE_UUID =
        UUID.fromString("CC992100-18EC-D2CB-485C-E363B1343738");
    /**
     * The weight scale UUIDs are written in upper case. UUID.fromString parses hex digits
     * case-insensitively, so they equal lower-case spellings of the same value. The service and
     * its two characteristics share every group but the first.
     */
    public final static UUID WS_RECORD_ACCESS_UUID =
            UUID.fromString("CC992A52-18EC-D2CB-485C-E363B1343738");
    public final static UUID WS_WEIGHT_VALUES_UUID =
            UUID.fromString("CC992101-18EC-D2CB-485C-E363B1343738");
    /**
     * WS_CCC has the same value as IBLE_PM_Service.CCC, the standard Client Characteristic
     * Configuration descriptor, which is written on a characteristic to switch its notifications
     * on or off.
     */
    public final static UUID WS_CCC =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final static String WS_WEIGHT_VALUES = "com.siso.ble.hrpservice.weightValues";
    public static final String WS_STEPS_TIMESTAMP = "com.siso.ble.hrpservice.weightTime";

    /**
     * These four step names equal those in IBLE_PM_Service. EXTRA_PM_STEPS_TIMESTAMP and
     * PM_STEPS_TIMESTAMP also hold the same string as each other.
     */
    public static final String EXTRA_PM_STEP_VALUES = "com.siso.ble.hrpservice.stepValues";
    public static final String EXTRA_PM_STEP_VALUES_END = "com.siso.ble.hrpservice.stepValuesEnd";
    public static final String PM_STEPS_TIMESTAMP = "com.siso.ble.hrpservice.stepTime";
    public static final String EXTRA_PM_STEPS_TIMESTAMP = "com.siso.ble.hrpservice.stepTime";

    /**
     * These operand codes (0x00 to 0x07) and the opcodes below match IBLE_PM_Service value for
     * value. Changing one here without the other makes the two interfaces disagree on the same
     * byte.
     */
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_NA = 0x00;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_SUCCESS = 0x01;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_OPCODE_NOT_SUPPORTED = 0x02;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_INVALID_OPERAND = 0x03;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_ABORT_UNSECCESSFUL = 0x04;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_PROCEDURE_NOT_COMPLETED = 0x05;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_PROCEDURE_SUCCESS = 0x06;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_PROCEDURE_FAIL = 0x07;

    public final static byte RECORD_ACCESS_CONTROL_POINT_OPCODE_RESPONSE_SETTINGS = 0x28;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPCODE_RESPONSE_SETTINGS2 = 0x2A;
    /**
     * Respond code from RECORD_ACCESS_CONTROL_POINT characteristics.
     */
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPCODE_RESPONSE_CODE = 0x10;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPCODE_RESPONSE_SOFTWAREVERSION = 0x3D;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPCODE_RESPONSE_TIMESTAMP = 0x13;
    /**
     * Respond code with number of records from RECORD_ACCESS_CONTROL_POINT characteristics.
     */
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPCODE_RESPONSE_NUM_OF_RECORDS = 0x0F;

    /**
     * This is the same 0x03 discoverable-flags mask and 0x01 Flags AD type as in IBLE_PM_Service.
     */
    public final static int LIMITED_AND_GENERAL_DISC_MASK = 0x03;


    public final static int ADV_DATA_FLAG = 0x01;

    /**
     * The settings service and its characteristic share every group but the first and differ only
     * in letter case, which UUID.fromString ignores.
     */
    public final static UUID WS_SETTINGS_SERVICE_UUID =
                UUID.fromString("bb622000-19b6-9be6-11af-09e402e35b82");
    public final static UUID WS_SETTINGS_C_UUID =
            UUID.fromString("BB622A00-19B6-9BE6-11AF-09E402E35B82");

    /*####################################################################################################
#########################################  BATTERY SERVICE ######################################
##################################################################################################*/
    // BATTERY SERVICE
    public static final String BATTERY_VALUE = "com.siso.ble.pmservice.bat";
    /**
     * These names equal the battery and device information names in IBLE_PM_Service, so a value
     * labelled through either interface carries the same name.
     */
    public static final String SOFTWARE_VALUE = "com.siso.ble.pmservice.swVersion";
    public static final String HARDWARE_VALUE = "com.siso.ble.pmservice.hwVersion";
    public static final String MANUFACTURE_VALUE = "com.siso.ble.pmservice.manufacture";
    public static final String MODULE_NUM_VALUE = "com.siso.ble.pmservice.moduleNum";


    /**
     * These are the same one-bit masks as in IBLE_PM_Service, from bit 0 (0x01) through bit 7
     * (0x80).
     */
    public static final int FIRST_BITMASK  = 0x01;
    public static final int SECOND_BITMASK = 0x02;
    public static final int THIRD_BITMASK  = 0x04;
    public static final int FOURTH_BITMASK = 0x08;
    public static final int FIFTH_BITMASK  = 0x10;
    public static final int SIXTH_BITMASK  = 0x20;
    public static final int SEVENTH_BITMASK = 0x40;
    public static final int EIGTH_BITMASK   = 0x80;


    /*####################################################################################################
#########################################  HEART RATE PROFILE SERVICE ######################################
##################################################################################################*/
    // HEART RATE PROFILE SERVICE
    public static final String HRM_VALUE = "com.siso.ble.hrpservice.hrmval";
    public static final String BSL_VALUE = "com.siso.ble.hrpservice.bslval";
    public static final String HRM_EEVALUE = "com.siso.ble.hrpservice.eeval";
    public static final String ICDL_VALUE = "com.siso.ble.hrpservice.icdl";
    public static final String MANF_NAME = "com.siso.ble.hrpservice.manfname";
    public static final String SERIAL_STRING = "com.siso.ble.hrpservice.serialstring";

    void scan(boolean status);

    boolean readSwVersion();

    boolean readHwVersion();

    boolean readManufacture();

    boolean readModuleNum();

    void getBatteryLevel(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    void enableStepsNotify(BluetoothDevice device);
    void enableRecordAccessNotify(BluetoothDevice device);
    void disableNotification(BluetoothDevice device);
    void startReadSteps(BluetoothDevice device, boolean startNewReadout);
    void clearReadedData(BluetoothDevice device, boolean clearLastReaded);

    void setTimestamp(BluetoothDevice device, long timestamp);
    /**
     * The settings writes take the pedometer settings type here too, built with the same bit
     * masks.
     */
    void setSettings1(BluetoothDevice device, HMM_ble_pm_settings settings);
    void setSettings2(BluetoothDevice device, HMM_ble_pm_settings settings);


}
