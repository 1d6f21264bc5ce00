package de.ixbetec.mad.fitmefit.gateway.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;

import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Base;
import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Heartrate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.HeartRateMonitor;

@RunWith(RobolectricTestRunner.class)
public class BLEManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void bind(Class<? extends Service> type) {
		Intent intent = new Intent(app, type);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
				Robolectric.setupService(type).onBind(intent));
	}

	private BLEManager manager(Dev_Base profile) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		bind(PMServiceNativeBLE.class);
		bind(HRServiceNativeBLE.class);
		BLEManager manager = new BLEManager(app);
		manager.mSearchProfiles.add(profile);
		shadowOf(Looper.getMainLooper()).idle();
		return manager;
	}

	static void await(Callable<Boolean> done, int seconds) throws Exception {
		for (int i = 0; i < seconds * 20 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void heartRateSessionReachesItsValue() throws Exception {
		final int[] value = {0};
		Dev_Heartrate profile = new Dev_Heartrate(4041000042L) {
			@Override
			public Intent onBLE_event(Message msg, HRServiceNativeBLE hrService, BluetoothDevice device) {
				if (msg.arg1 == HMM_BLEConst.HRP_VALUE_MSG) value[0] = msg.getData().getInt("com.siso.ble.hrpservice.hrmval");
				return super.onBLE_event(msg, hrService, device);
			}
		};
		profile.channelSettings.deviceType = 120;
		HeartRateMonitor monitor = new HeartRateMonitor("C0:FF:EE:00:00:01", 4041000042L);
		manager(profile);
		monitor.advertise(-60);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(monitor.beat(72));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(72, value[0]);
	}
}
