/*
 * Checks that HMM_api's serial encodings round trip and that BLE_getDeviceFromDeviceName turns
 * device names into a type and a serial.
 */
package de.ixbetec.mad.fitmefit.gateway.main;

import static org.junit.Assert.assertEquals;

import de.ixbetec.mad.fitmefit.gateway.ble.BLE_Device;
import de.ixbetec.mad.fitmefit.gateway.main.HMM_api.BLE_DEVICE_TYPE;

import org.junit.Test;

public class HMM_apiTest {

	private static void assertDevice(BLE_DEVICE_TYPE type, long serial, String name) {
		BLE_Device device = HMM_api.BLE_getDeviceFromDeviceName(name);
		assertEquals(type, device.getType());
		assertEquals(serial, device.getSerialnumber());
	}

	@Test
	public void serialsRoundTripAndDeviceNamesGiveTypeAndSerial() {
		long serial = 4030000123L;
		assertEquals(serial, HMM_api.HMM_serialDecodePM(HMM_api.HMM_serialEncodePM(serial)));
		assertEquals(serial, HMM_api.HMM_serialDecodeHR(HMM_api.HMM_serialEncodeHR(serial)));

		// Pedometer names carry the encoded serial as eight uppercase hex digits after PD-;
		// heart-rate names carry eight lowercase ones after HR-.
		assertDevice(BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_PM, serial, String.format("PD-%08X", HMM_api.HMM_serialEncodePM(serial)));
		assertDevice(BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_HR, serial, String.format("HR-%08x", HMM_api.HMM_serialEncodeHR(serial)));
		// 979D73FB decodes with the bootloader mask to 4035000000
		assertDevice(BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_BOOTLOADER, 4035000000L, "979D73FB");
		// A name in none of these forms gives the unknown type with serial -1.
		assertDevice(BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_UNKNOWN, -1, "Speaker-1A2B");
	}
}
