/*
 * Checks, under Robolectric with external storage reported as mounted, that device configs written
 * by saveConfigFile come back through Utils.loadDeviceSettings. One test saves and reloads one
 * device of each of four types, each with its own id and timestamp. The other two rewrite a saved
 * Pedometer2 file on disk, once compacted and once cut short, and then load it into a new device
 * with the same id.
 */
package de.ixbetec.mad.fitmefit.gateway.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Base;
import de.ixbetec.mad.fitmefit.gateway.devices.Dev_BloodGlucose;
import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Pedometer;
import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Pedometer2;
import de.ixbetec.mad.fitmefit.gateway.devices.Dev_WeightScale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

	@Before
	public void mount() {
		// Runs before each test, so any code that checks Environment.getExternalStorageState sees
		// the storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static Dev_Base[] devices() {
		// Each call builds new objects, so saved and read hold separate devices with the same ids,
		// 11 to 14.
		return new Dev_Base[] {new Dev_Pedometer(11), new Dev_Pedometer2(12), new Dev_WeightScale(13), new Dev_BloodGlucose(14)};
	}

	@Test
	public void eachDeviceTypeReadsBackItsSavedConfig() {
		Dev_Base[] saved = devices(), read = devices();
		// Sets the two flags on the Pedometer2 only, to the values asserted after the reload at
		// the end.
		saved[1].deviceSettings.setDatDA(false);
		saved[1].deviceSettings.setDatIA(true);
		for (int i = 0; i < saved.length; i++) {
			// The timestamp is offset by index, so a device loaded from another device's file
			// would fail; for example, index 2 must read 1400000002.
			saved[i].lastEventTimestamp = 1400000000L + i;
			saved[i].saveConfigFile();
		}
		for (int i = 0; i < read.length; i++) {
			// The loader must return the very device it was given, filled in place.
			assertSame(read[i], Utils.loadDeviceSettings(read[i]));
			assertEquals(1400000000L + i, read[i].lastEventTimestamp);
		}
		assertFalse(read[1].deviceSettings.isDatDA());
		assertTrue(read[1].deviceSettings.isDatIA());
	}

	@Test
	public void compactConfigFileReadsBack() throws Exception {
		Dev_Pedometer2 saved = new Dev_Pedometer2(16);
		saved.lastEventTimestamp = 1400000000L;
		saved.saveConfigFile();
		File file = saved.getConfigFile();
		// For example, ">\n  <" becomes "><", so the loader is checked without the line breaks or
		// indentation of the saved layout.
		String xml = HMM_FileManager.readFile(file).replaceAll(">\\s+<", "><"); // no whitespace between tags
		FileWriter w = new FileWriter(file);
		w.write(xml);
		w.close();
		// The new instance with id 16 can only get its timestamp from the rewritten file.
		assertEquals(1400000000L, Utils.loadDeviceSettings(new Dev_Pedometer2(16)).lastEventTimestamp);
	}

	@Test
	public void brokenConfigFileIsRefused() throws Exception {
		Dev_Pedometer2 saved = new Dev_Pedometer2(15);
		saved.lastEventTimestamp = 1400000000L;
		saved.saveConfigFile();
		File file = saved.getConfigFile();
		String xml = HMM_FileManager.readFile(file);
		FileWriter w = new FileWriter(file);
		// Keeps only the text before the first closing batteryStatus tag, so the XML is left
		// unterminated.
		w.write(xml.substring(0, xml.indexOf("</batteryStatus>")));
		w.close();
		// A refused file must leave the new device at the default timestamp 0, not a partly read
		// value.
		assertEquals(0, Utils.loadDeviceSettings(new Dev_Pedometer2(15)).lastEventTimestamp);
	}
}
