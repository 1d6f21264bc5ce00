/*
 * Runs gateway BLE sessions under Robolectric against HeartRateMonitor and Mymo. A heart-rate
 * value has to reach the profile's event handler. A pedometer session has to save its profile
 * config and write its records to a not-sent file. Once MeasuredDataService runs, that file must
 * be uploaded to GatewayServer and today's steps stored. Each session goes through manager, which
 * enables BLE, binds both native services and puts the profile in the manager's search list.
 */
package de.ixbetec.mad.fitmefit.gateway.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.app.settings.Settings_Manager;
import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Base;
import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Heartrate;
import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Pedometer2;
import de.ixbetec.mad.fitmefit.gateway.dto.HR_Record;
import de.ixbetec.mad.fitmefit.gateway.networkGateway.MeasuredDataService;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Settings_App;
import de.ixbetec.mad.fitmefit.gateway.utils.AppConst;
import de.ixbetec.mad.fitmefit.gateway.utils.HMM_FileManager;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;
import de.ixbetec.mad.fitmefit.gateway.widget.ServiceSettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.GatewayServer;
import standin.HeartRateMonitor;
import standin.Mymo;
import standin.MymoRadio;

@RunWith(RobolectricTestRunner.class)
public class BLEManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Makes a bindService call for this intent receive the binder of a service that Robolectric
	 * has set up, so a bind gets a working service.
	 */
	private void bind(Class<? extends Service> type) {
		Intent intent = new Intent(app, type);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
				Robolectric.setupService(type).onBind(intent));
	}

	private BLEManager manager(Dev_Base profile) {
		// BLE is reported as supported and both services are made bindable before the manager
		// exists; idling the main looper then delivers any pending connection callbacks.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		bind(PMServiceNativeBLE.class);
		bind(HRServiceNativeBLE.class);
		BLEManager manager = new BLEManager(app);
		manager.mSearchProfiles.add(profile);
		shadowOf(Looper.getMainLooper()).idle();
		return manager;
	}

	/**
	 * Polls done every 50 ms, idling the main looper between tries, for at most seconds times 20
	 * tries, so 15 gives 300 tries; on time-out it returns quietly and leaves failing to the
	 * assertions after it.
	 */
	static void await(Callable<Boolean> done, int seconds) throws Exception {
		for (int i = 0; i < seconds * 20 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void heartRateSessionReachesItsValue() throws Exception {
		// A one-element array lets the anonymous profile record the heart-rate value it receives.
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
		// Advertising and the beat each post messages that arrive only when the main looper is
		// idled.
		monitor.advertise(-60);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(monitor.beat(72));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(72, value[0]);

		// a record that cannot be written leaves no part of a file to send
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HR_Record noPlace = new HR_Record(72, 7.1, 50.7);
		// Without a latitude this record cannot be written, so writeData gives null for the whole
		// list.
		noPlace.latitude = null;
		File notSent = new File(AppConst.NOT_SENT_PATH);
		// Counts the files already waiting, so the check after writeData compares against what was
		// there rather than against an empty folder.
		int files = notSent.isDirectory() ? notSent.list().length : 0;
		assertNull(Dev_Heartrate.writeData(app, Arrays.asList(new HR_Record(71, 7.1, 50.7), noPlace), 1, 1400000000L, 4041000042L));
		assertEquals(files, notSent.isDirectory() ? notSent.list().length : 0);
	}

	@Test
	public void pedometerRecordsStayWhenTheirFileCannotBeWritten() throws Exception {
		// With storage unmounted the record cannot go into a file, yet the session still ends with
		// its config file and the Mymo keeps its one record.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Mymo mymo = new Mymo(4030000124L);
		// The record time is the current time cut down to a whole minute by integer division, so
		// 1000 becomes 960.
		mymo.addRecord(Utils.HMM_GetSysTimeInSeconds() / 60 * 60, 10, 20);
		assertTrue(session(mymo, 4030000124L).getConfigFile().exists());
		assertEquals(1, mymo.recordCount());
	}

	/** A pedometer session with the Mymo, until it ends with the profile's config file saved. */
	private Dev_Pedometer2 session(Mymo mymo, long serial) throws Exception {
		final Dev_Pedometer2 profile = new Dev_Pedometer2(serial);
		profile.channelSettings.deviceType = 101;
		manager(profile);
		MymoRadio.install(mymo);
		MymoRadio.advertise(mymo);
		// Ends once the profile's config file exists, or after 15 seconds if it never appears.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return profile.getConfigFile().exists();
			}
		}, 15);
		return profile;
	}

	@Test
	public void pedometerSessionFileIsUploadedAndTodaysStepsStored() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceSettingsHelper.setSoftIMEI(app, "A12345678901234");
		GatewayServer server = new GatewayServer();
		HMM_Global_Settings.loadSettings_App(app);
		Settings_App settings = HMM_Global_Settings.getSettingsApp();
		settings.dataServerPort = server.port();
		// The GatewayServer port is saved into app.xml, so the upload made later by
		// MeasuredDataService goes there.
		Settings_Manager.saveSettings(app, HMM_FileManager.HMM_getFile(AppConst.CONFIG_PATH, AppConst.APP_FILENAME), settings);

		File notSent = new File(AppConst.NOT_SENT_PATH);
		notSent.mkdirs();
		// Old files are removed, so the file from this session is the only one in the folder.
		for (File old : notSent.listFiles()) old.delete();
		final Mymo mymo = new Mymo(4030000123L);
		// The record sits an hour after the start of the current UTC day, found by cutting the
		// time to a multiple of 86400; its values 10, 0 and 20 add up to the 30 expected as
		// today's steps.
		mymo.addRecord(Utils.HMM_GetSysTimeInSeconds() / 86400 * 86400 + 3600, 10, 0, 20);
		session(mymo, 4030000123L);
		File[] files = notSent.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("pm2\\d+\\.xml"));
		assertEquals(0, mymo.recordCount());

		// Starting the service sends the waiting file; the await ends once today's steps are
		// stored, and the file is then expected under SENT_PATH.
		Robolectric.buildService(MeasuredDataService.class).create().startCommand(0, 1);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ServiceSettingsHelper.restoreTodaySteps(app) != 0;
			}
		}, 20);
		server.stop();
		assertEquals(30, ServiceSettingsHelper.restoreTodaySteps(app));
		assertTrue(new File(AppConst.SENT_PATH, files[0].getName()).exists());
		assertTrue(server.posted().get(0).contains("steps=\"20\""));
	}
}
