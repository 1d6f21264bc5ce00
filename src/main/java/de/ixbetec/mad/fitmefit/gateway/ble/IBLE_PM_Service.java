/*
 * Declares the shared constants and operations of a BLE pedometer service. The constants are
 * action and extra names, connection state codes, GATT service and characteristic UUIDs, record
 * access response codes and single-bit masks. Most operations take a BluetoothDevice. They cover
 * scanning, reading device information and battery level, enabling and disabling notifications,
 * reading and clearing step records, and writing a timestamp and two settings blocks from
 * HMM_ble_pm_settings. HMM_ble_pm_settings uses the masks to set and clear individual settings
 * bits.
 */
package de.ixbetec.mad.fitmefit.gateway.ble;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public interface IBLE_PM_Service {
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

    /**
     * Connection states count up from disconnected (0) through connecting (1) to connected (2).
     */
    int STATE_DISCONNECTED = 0;
    int STATE_CONNECTING = 1;
    int STATE_CONNECTED = 2;

    /**
     * These three use the Bluetooth SIG base UUID, with a 16-bit assigned number in the first
     * group. 0x2902 is the Client Characteristic Configuration descriptor.
     */
    public final static UUID DEVICE_INFORMATION =
            UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    public final static UUID CCC =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final static UUID SERIAL_NUMBER_STRING =
            UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");

    /*####################################################################################################
#########################################  PEDOMETER SERVICE ######################################
##################################################################################################*/
// PEDOMETER SERVICE
    public final static UUID PM_SERVICE_UUID =
            UUID.fromString("0c301900-beb8-5c69-8714-099c77103418");
    /**
     * The pedometer service and its two characteristics share every group after the first and
     * differ only in the leading hex group.
     */
    public final static UUID PM_RECORD_ACCESS_UUID =
            UUID.fromString("0c302abe-beb8-5c69-8714-099c77103418");
    public final static UUID PD_STEPS_VALUES_UUID =
            UUID.fromString("0c302abc-beb8-5c69-8714-099c77103418");


    /**
     * PM_STEP_VALUES and EXTRA_PM_STEP_VALUES hold the same string, as do PM_STEPS_TIMESTAMP and
     * EXTRA_PM_STEPS_TIMESTAMP. Any code that compares names by value treats each pair as one.
     */
    public static final String PM_STEP_VALUES = "com.siso.ble.hrpservice.stepValues";
    public static final String EXTRA_PM_STEP_VALUES = "com.siso.ble.hrpservice.stepValues";
    public static final String EXTRA_PM_STEP_VALUES_END = "com.siso.ble.hrpservice.stepValuesEnd";
    public static final String PM_STEPS_TIMESTAMP = "com.siso.ble.hrpservice.stepTime";
    public static final String EXTRA_PM_STEPS_TIMESTAMP = "com.siso.ble.hrpservice.stepTime";

    /**
     * Response operand codes run consecutively from 0x00 to 0x07. As byte constants they compare
     * directly with a byte taken from a characteristic value.
     */
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_NA = 0x00;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_SUCCESS = 0x01;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_OPCODE_NOT_SUPPORTED = 0x02;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_INVALID_OPERAND = 0x03;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_ABORT_UNSECCESSFUL = 0x04;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_PROCEDURE_NOT_COMPLETED = 0x05;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_PROCEDURE_SUCCESS = 0x06;
    public final static byte RECORD_ACCESS_CONTROL_POINT_OPERAND_RESPONSE_PROCEDURE_FAIL = 0x07;

    /**
     * The opcodes are not in value order: 0x0F, 0x10, 0x13, 0x28, 0x2A and 0x3D are spread across
     * this block, so check the whole block for clashes when adding one.
     */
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
     * In the Bluetooth advertising data format, AD type 0x01 is the Flags field. Bits 0 and 1 of
     * its byte are the limited and general discoverable flags, which this 0x03 mask selects.
     */
    public final static int LIMITED_AND_GENERAL_DISC_MASK = 0x03;


    public final static int ADV_DATA_FLAG = 0x01;
    /*####################################################################################################
#########################################  BATTERY SERVICE ######################################
##################################################################################################*/
    // BATTERY SERVICE
    public final static UUID BATTERY_UUID =
            UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    /**
     * These also use the Bluetooth SIG base UUID: 0x2A19 is battery level, and the others are the
     * assigned numbers for firmware revision, hardware revision, manufacturer name and model
     * number strings.
     */
    public final static UUID BATTERY_LEVEL_UUID =
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public final static UUID DEVICE_FW_UUID =
            UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final static UUID DEVICE_HW_UUID =
            UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public final static UUID DEVICE_MANUFACTURE_UUID =
            UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    public final static UUID DEVICE_MODULE_NUM_UUID =
            UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");

    /**
     * These are names for battery and device information values, separate from the UUIDs above
     * that identify where those values are read.
     */
    public static final String BATTERY_VALUE = "com.siso.ble.pmservice.bat";
    public static final String SOFTWARE_VALUE = "com.siso.ble.pmservice.swVersion";
    public static final String HARDWARE_VALUE = "com.siso.ble.pmservice.hwVersion";
    public static final String MANUFACTURE_VALUE = "com.siso.ble.pmservice.manufacture";
    public static final String MODULE_NUM_VALUE = "com.siso.ble.pmservice.moduleNum";


    /**
     * Each mask has exactly one bit set, from bit 0 (0x01) up to bit 7 (0x80). Combine a mask with
     * | to set a bit and with & ~ to clear it. The masks are int, so ~SEVENTH_BITMASK is
     * 0xFFFFFFBF until assignment to a byte narrows it to 0xBF.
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

    /**
     * scan and the four read methods take no BluetoothDevice, so an implementation must decide on
     * its own which device they address.
     */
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
     * Both settings writes receive the whole HMM_ble_pm_settings object, so set every field and
     * flag on it before the call.
     */
    void setSettings1(BluetoothDevice device, HMM_ble_pm_settings settings);
    void setSettings2(BluetoothDevice device, HMM_ble_pm_settings settings);
}
