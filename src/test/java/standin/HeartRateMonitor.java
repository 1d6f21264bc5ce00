// Stands in for a BLE heart-rate monitor (a device): advertises HR-<encoded serial>, serves the Heart Rate service 0x180D and notifies 0x2A37 measurements, on Robolectric's Bluetooth shadows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Keeps the GATT link in gatt once a client connects; beat only sends after that, and only once
 * the client has written the enable value to the CCC descriptor.
 */
public class HeartRateMonitor {
	private static final UUID HEART_RATE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	private static final UUID MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	/**
	 * This is the Client Characteristic Configuration descriptor, which beat reads to decide
	 * whether notifications are on.
	 */
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final BluetoothDevice device;
	private final BluetoothGattCharacteristic measurement;
	/**
	 * Stays null until the connection interceptor sets it.
	 */
	private BluetoothGatt gatt;

	public HeartRateMonitor(final String address, long serial) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		final BluetoothGattService service = new BluetoothGattService(HEART_RATE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// The characteristic is notify-only with no permissions, so values reach the client
		// through onCharacteristicChanged, not through reads.
		measurement = new BluetoothGattCharacteristic(MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// The descriptor is both readable and writable, so a client can write the notification
		// enable value into it.
		measurement.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(measurement);
		// The name is "HR-" followed by the encoded serial as eight upper-case hex digits,
		// zero-padded.
		shadowOf(device).setName(String.format("HR-%08X", HMM_api.HMM_serialEncodeHR(serial)));
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			public void onNewGattConnection(final BluetoothGatt g) {
				gatt = g;
				shadowOf(g).addDiscoverableService(service);
				// The connection is posted rather than reported at once, so it arrives after this
				// interceptor returns and after the service has been made discoverable.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						shadowOf(g).notifyConnection(address);
					}
				});
			}
		});
	}

	/** Sends one advertisement to every running LE scan. */
	public void advertise(int rssi) {
		// Iterates over a copy, so a scan that stops inside onLeScan does not change the list
		// being walked; the scan record is empty, so the device and its name are all that identify
		// it.
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
			scan.onLeScan(device, rssi, new byte[0]);
	}

	/** Notifies one 8-bit measurement; false while no client has enabled the notifications. */
	public boolean beat(int bpm) {
		if (gatt == null || !Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, measurement.getDescriptor(CCC).getValue()))
			return false;
		// The flags byte 0 marks the value as 8-bit in the Heart Rate Measurement format, so bpm
		// above 255 wraps; for example, 300 is sent as 44.
		measurement.setValue(new byte[] {0, (byte) bpm});
		// Calls the client's callback directly, as though the notification had arrived over the
		// air.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
		return true;
	}
}
