// Stands in for the Mymo BLE pedometer (a device): advertises PD-<encoded serial>, serves its GATT characteristics, sends the step records given to it.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import de.ixbetec.mad.fitmefit.gateway.ble.IBLE_PM_Service;
import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Mymo {
	private static final long EPOCH_2012 = 1325376000L;

	private final long encoded;
	private final List<byte[]> records = new ArrayList<byte[]>();
	private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
	private final BluetoothGattCharacteristic command, steps;

	/** serial: the 10 digits printed on the device (403...). */
	public Mymo(long serial) {
		encoded = HMM_api.HMM_serialEncodePM(serial);
		BluetoothGattService pm = new BluetoothGattService(IBLE_PM_Service.PM_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		command = notifying(pm, IBLE_PM_Service.PM_RECORD_ACCESS_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
		steps = notifying(pm, IBLE_PM_Service.PD_STEPS_VALUES_UUID, 0);
		BluetoothGattService battery = new BluetoothGattService(IBLE_PM_Service.BATTERY_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		readable(battery, IBLE_PM_Service.BATTERY_LEVEL_UUID).setValue(new byte[] {100});
		BluetoothGattService info = new BluetoothGattService(IBLE_PM_Service.DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		readable(info, IBLE_PM_Service.DEVICE_MODULE_NUM_UUID).setValue("Mymo");
		readable(info, IBLE_PM_Service.DEVICE_FW_UUID).setValue("1.0");
		readable(info, IBLE_PM_Service.DEVICE_HW_UUID).setValue("1.0");
		readable(info, IBLE_PM_Service.DEVICE_MANUFACTURE_UUID).setValue("standin");
		services.addAll(Arrays.asList(pm, battery, info));
	}

	public String name() {
		return String.format("PD-%08X", encoded);
	}

	public String address() {
		return String.format("C0:DE:%02X:%02X:%02X:%02X", encoded >> 24 & 0xff, encoded >> 16 & 0xff, encoded >> 8 & 0xff, encoded & 0xff);
	}

	/** The advertising payload: flags, then the name as a complete-local-name field. */
	public byte[] scanRecord() {
		return scanRecord(name());
	}

	/** The same payload for any advertised name. */
	public static byte[] scanRecord(String name) {
		byte[] n = name.getBytes(StandardCharsets.US_ASCII);
		byte[] r = new byte[31];
		r[0] = 2; r[1] = 0x01; r[2] = 0x06;
		r[3] = (byte) (n.length + 1); r[4] = 0x09;
		System.arraycopy(n, 0, r, 5, n.length);
		return r;
	}

	/** Holds a record of up to five one-minute step counts starting at unixSeconds. */
	public void addRecord(long unixSeconds, int... counts) {
		long minutes = (unixSeconds - EPOCH_2012) / 60;
		byte[] rec = new byte[9];
		for (int i = 0; i < 3; i++) rec[1 + i] = (byte) (minutes >> (8 * i));
		for (int i = 0; i < counts.length && i < 5; i++) rec[4 + i] = (byte) counts[i];
		records.add(rec);
	}

	public int recordCount() {
		return records.size();
	}

	List<BluetoothGattService> services() {
		return services;
	}

	/** The device's side of a connection: passes the link's events on to the app's callback and answers its commands. */
	BluetoothGattCallback link(final BluetoothGattCallback app) {
		final Handler air = new Handler(Looper.getMainLooper());
		// a new link starts with both notifications off: the device forgets them on disconnecting
		command.getDescriptor(IBLE_PM_Service.CCC).setValue((byte[]) null);
		steps.getDescriptor(IBLE_PM_Service.CCC).setValue((byte[]) null);
		return new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				app.onConnectionStateChange(gatt, status, newState);
			}

			@Override
			public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
				air.post(new Runnable() {
					public void run() {
						app.onServicesDiscovered(gatt, status);
					}
				});
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicRead(gatt, c, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(gatt, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(gatt, c, status);
				byte[] v = c.getValue();
				if (c != command || v == null || v.length == 0) return;
				if (v[0] == 1 && Arrays.equals(steps.getDescriptor(IBLE_PM_Service.CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
					for (byte[] rec : records) send(gatt, rec);
					send(gatt, new byte[9]);
				} else if (v[0] == 7) {
					records.clear();
				}
			}

			private void send(BluetoothGatt gatt, byte[] value) {
				steps.setValue(value);
				app.onCharacteristicChanged(gatt, steps);
			}
		};
	}

	private static BluetoothGattCharacteristic notifying(BluetoothGattService s, UUID uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.addDescriptor(new BluetoothGattDescriptor(IBLE_PM_Service.CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		s.addCharacteristic(c);
		return c;
	}

	private static BluetoothGattCharacteristic readable(BluetoothGattService s, UUID uuid) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		s.addCharacteristic(c);
		return c;
	}
}
