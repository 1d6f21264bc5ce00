/*
 * Maps BLE device names to a device type and serial number, and converts serials between encoded
 * and decoded form. Each decoder complements its input, swaps the two bytes in each 16-bit half,
 * then XORs a per-type mask, and the encoders undo these steps in reverse.
 * BLE_getDeviceFromDeviceName picks the type from the name prefix. It then calls
 * BLE_getSerialFromDeviceName, which parses the hex part and runs the matching decoder. The
 * methods are static and keep no state.
 */
package de.ixbetec.mad.fitmefit.gateway.main;

import de.ixbetec.mad.fitmefit.gateway.ble.BLE_Device;

/**
 * HMM constants for the serial number encryption and device names.
 */
public class HMM_api {
	
	/** Mask for the heart rate monitor */
	private static final int MAGICNUMBER_HR = 0xE2E9324C;
	
	/** Mask for the pedometer */
	private static final int MAGICNUMBER_PM = 0xA2E9324C;
	
	/** Mask for the bootloader */
	private static final int MAGICNUMBER_BL = 0x92E9324C;
	
	/** Decode the Serial number of the Heart Rate monitor */
    public static long HMM_serialDecodeHR(long s64SerialNumber)
    {
        long s64Result = 0;
        long s64Tmp;

        s64Tmp = s64SerialNumber;
        
        s64Tmp = ~s64Tmp;

        s64Result = s64Tmp;
        // Rebuilds the low 32 bits with the bytes of each 16-bit half swapped: 0x11223344 becomes
        // 0x22114433.
        s64Result = (s64Result >> 8) & 0xFF;
        s64Result |= (s64Tmp << 8) & 0xFF00;
        s64Result |= (s64Tmp >> 8) & 0xFF0000;
        s64Result |= (s64Tmp << 8) & 0xFF000000L;
        // The int mask is sign-extended to long, which also flips the upper bits; the final mask
        // keeps only the low 32, so results lie in 0..0xFFFFFFFF and are never -1.
        s64Result ^= MAGICNUMBER_HR;
        
    	return s64Result & 0xFFFFFFFFL;
    }
    
    /** Decode the Serial number of the Pedometer */
    public static long HMM_serialDecodePM(long s64SerialNumber)
    {
        long s64Result;
        long s64Tmp;

        s64Tmp =  s64SerialNumber;
        s64Tmp = ~s64Tmp;

        s64Result = s64Tmp;
        // Same byte swap as the heart rate decoder; only the mask applied next differs.
        s64Result = (s64Result >> 8) & 0xFF;
        s64Result |= (s64Tmp << 8) & 0xFF00;
        s64Result |= (s64Tmp >> 8) & 0xFF0000;
        s64Result |= (s64Tmp << 8) & 0xFF000000L;
        s64Result ^= MAGICNUMBER_PM;
        
        return s64Result & 0xFFFFFFFFL;
    }

    /** Decode the Serial number of the Bootloader */
    public static long HMM_serialDecodeBL(long s64SerialNumber)
    {
        long s64Result;
        long s64Tmp;

        s64Tmp =  s64SerialNumber;
        s64Tmp = ~s64Tmp;

        s64Result = s64Tmp;
        s64Result = (s64Result >> 8) & 0xFF;
        s64Result |= (s64Tmp << 8) & 0xFF00;
        s64Result |= (s64Tmp >> 8) & 0xFF0000;
        s64Result |= (s64Tmp << 8) & 0xFF000000L;
        s64Result ^= MAGICNUMBER_BL;
        
        return s64Result & 0xFFFFFFFFL;
    }
    
    /** Encode the Serial number of the Pedometer */
    public static long HMM_serialEncodePM(long u32DeviceId)
    {
        long u32Tmp = u32DeviceId;



        // Undoes the decode steps in reverse: mask first, then the same swap, which is its own
        // inverse, then complement, so HMM_serialDecodePM(HMM_serialEncodePM(id)) returns id for
        // any id in 0..0xFFFFFFFF.
        u32Tmp ^= MAGICNUMBER_PM;
        /* Swap Bytes */
        u32Tmp = ((u32Tmp >> 8) & 0xFF) |
                ((u32Tmp << 8) & 0xFF00) |
                ((u32Tmp >> 8) & 0xFF0000) |
                ((u32Tmp << 8) & 0xFF000000L);

        return ~u32Tmp & 0xFFFFFFFFL;
    }

    /** Encode the Serial number of the Heart Rate Monitor */
    public static long HMM_serialEncodeHR(long u32DeviceId)
    {
        long u32Tmp = u32DeviceId;


        u32Tmp ^= MAGICNUMBER_HR;
        /* Swap Bytes */
        u32Tmp = ((u32Tmp >> 8) & 0xFF) |
                ((u32Tmp << 8) & 0xFF00) |
                ((u32Tmp >> 8) & 0xFF0000) |
                ((u32Tmp << 8) & 0xFF000000L);

        return ~u32Tmp & 0xFFFFFFFFL;
    }

	
    /** Determine the Type and SerialNumber of a device using the device name */
	public static BLE_Device BLE_getDeviceFromDeviceName(String deviceName){

		BLE_Device device;
		// A null or empty name gives an unknown device with serial 0; any other name that matches
		// no rule gives unknown with serial -1.
		if (deviceName != null && !deviceName.isEmpty()){
			// split drops trailing empty strings, so "PD-" yields one part and ends up in the
			// bootloader branch, where parsing "PD" fails.
			String[] splitName = deviceName.split("-");
			
			if (splitName.length == 2){
				if(splitName[0].contentEquals("PD")){
					// The whole name is passed on and split again there, so "PD-1A2B" decodes the
					// hex text "1A2B".
					long serial = BLE_getSerialFromDeviceName(deviceName, BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_PM);
					if (serial != -1){
						device = new BLE_Device(BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_PM, serial);
						return device;
					}
				} else if (splitName[0].contentEquals("HR")){
					long serial = BLE_getSerialFromDeviceName(deviceName, BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_HR);
					if (serial != -1){
						device = new BLE_Device(BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_HR, serial);
						return device;
					}
				}
			} else if (splitName.length == 1){
				// A name without a dash is read as a hex bootloader serial and is accepted only if
				// it decodes to a value strictly between 4030000000 and 4040000000.
				long serial = BLE_getSerialFromDeviceName(splitName[0], BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_BOOTLOADER);
				if (serial != -1 && serial > 4030000000l && serial < 4040000000l){
					device = new BLE_Device(BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_BOOTLOADER, serial);
					return device;
				}
			}
			device = new BLE_Device(BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_UNKNOWN, -1);		
		} else {
			device = new BLE_Device(BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_UNKNOWN, 0);
		}
		
		return device;
	}
	
	/** Decode the Serial number */
	public static long BLE_getSerialFromDeviceName(String name, BLE_DEVICE_TYPE type) {
		// -1 is the failure value, returned for unparsable hex, for pedometer or heart rate names
		// that do not split into two parts, and for the unknown type.
		long retSerial = -1;
		try {
			if (type == BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_BOOTLOADER) {
				// Long.parseLong with radix 16 throws on non-hex text or on values beyond the long
				// range; the catch below turns that into -1.
				long serial = Long.parseLong(name, 16);
				retSerial = HMM_serialDecodeBL(serial);
			} else if (type == BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_PM) {
				String[] splitName = name.split("-");
				if (splitName.length == 2) {
					long serial = Long.parseLong(splitName[1], 16);
					retSerial = HMM_serialDecodePM(serial);
				}
			} else if (type == BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_HR) {
				String[] splitName = name.split("-");
				if (splitName.length == 2) {
					long serial = Long.parseLong(splitName[1], 16);
					retSerial = HMM_serialDecodeHR(serial);
				}
			}
		} catch (Exception e) {
			retSerial = -1;
		}
		return retSerial;
	}
	
	/** The possible device types */
	public enum BLE_DEVICE_TYPE {
		DEVICE_TYPE_BLE_PM,
		DEVICE_TYPE_BLE_BOOTLOADER,
		DEVICE_TYPE_BLE_UNKNOWN,
		DEVICE_TYPE_BLE_HR
	};
}
