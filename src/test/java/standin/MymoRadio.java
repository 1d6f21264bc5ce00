package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;

/** Puts a Mymo stand-in on Robolectric's Bluetooth shadows. */
public final class MymoRadio {

	/** The host gets Bluetooth LE. */
	public static void enableLe() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/** Bluetooth LE on, and the Mymo answers connections: it connects, then serves and answers its GATT. */
	public static BluetoothDevice install(final Mymo mymo) {
		enableLe();
		BluetoothDevice device = device(mymo);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			public void onNewGattConnection(BluetoothGatt gatt) {
				final ShadowBluetoothGatt link = shadowOf(gatt);
				link.setGattCallback(mymo.link(link.getGattCallback()));
				for (BluetoothGattService s : mymo.services()) link.addDiscoverableService(s);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						link.notifyConnection(mymo.address());
					}
				});
			}
		});
		return device;
	}

	/** One advertisement: every running LE scan sees the Mymo. */
	public static void advertise(Mymo mymo) {
		advertise(device(mymo), -55, mymo.scanRecord());
	}

	/** One advertisement of any device: every running LE scan sees it. */
	public static void advertise(BluetoothDevice device, int rssi, byte[] scanRecord) {
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
			scan.onLeScan(device, rssi, scanRecord);
	}

	private static BluetoothDevice device(Mymo mymo) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mymo.address());
		shadowOf(device).setName(mymo.name());
		return device;
	}
}
