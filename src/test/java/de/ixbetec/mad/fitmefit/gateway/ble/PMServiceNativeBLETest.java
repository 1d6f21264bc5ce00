/*
 * Drives PMServiceNativeBLE directly against a Mymo and collects each message its activity handler
 * gets, the arg1 code in events and the Bundle in data. The test connects, enables notifications
 * one per call, reads the battery and records, clears the records, reads again and disconnects. It
 * checks the codes after each step.
 */
package de.ixbetec.mad.fitmefit.gateway.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Mymo;
import standin.MymoRadio;

@RunWith(RobolectricTestRunner.class)
public class PMServiceNativeBLETest {

	private final List<Integer> events = new ArrayList<Integer>();
	private final List<Bundle> data = new ArrayList<Bundle>();

	/**
	 * Idles the main looper so posted messages arrive, then returns the codes and clears them;
	 * data is never cleared, so its indices count every message since the start.
	 */
	private List<Integer> take() {
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> taken = new ArrayList<Integer>(events);
		events.clear();
		return taken;
	}

	@Test
	public void sessionReadsTheMymosRecordsThenClearsThem() {
		Mymo mymo = new Mymo(4030000123L);
		// The record starts 700000 whole minutes, 42000000 seconds, after the base time.
		long start = 1325376000L + 60 * 700000;
		mymo.addRecord(start, 10, 0, 20, 0, 5);
		PMServiceNativeBLE service = Robolectric.buildService(PMServiceNativeBLE.class).create().get();
		service.setActivityHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(msg.arg1);
				data.add(msg.getData());
			}
		});
		assertTrue(service.initialize());
		assertFalse(service.getBatteryLevel()); // no connection yet: nothing to read or write
		service.clearReadedData(false);
		assertTrue(service.connect(MymoRadio.install(mymo)));
		assertEquals(Arrays.asList(10001, 10003), take());

		// one descriptor write at a time: each call enables one notification
		service.setCharacteristicNotification(true);
		assertEquals(Arrays.asList(10006), take());
		service.setCharacteristicNotification(true);
		service.getBatteryLevel();
		service.startRead(true);
		assertEquals(Arrays.asList(10006, 10008, 10007, 10004, 10005), take());
		// data now holds eight messages: two from connecting, one, then five, so index 4 is the
		// code 10008 message with the battery level and index 6 the code 10004 message with the
		// record.
		assertEquals(100, data.get(4).getByte("com.siso.ble.pmservice.bat"));
		assertEquals(start, data.get(6).getLong("com.siso.ble.hrpservice.stepTime"));
		assertArrayEquals(new byte[] {10, 0, 20, 0, 5}, data.get(6).getByteArray("com.siso.ble.hrpservice.stepValues"));

		service.clearReadedData(false);
		service.startRead(true);
		// After clearing, a second read ends with the Mymo holding no records.
		assertEquals(Arrays.asList(10007, 10007, 10005), take());
		assertEquals(0, mymo.recordCount());

		service.disconnect();
		assertEquals(Arrays.asList(10002), take());
	}
}
