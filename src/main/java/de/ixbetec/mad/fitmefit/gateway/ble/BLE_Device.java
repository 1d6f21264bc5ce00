/*
 * Pairs a BLE device type with a serial number. The manager resolves one for each scanned device
 * and matches profiles on both fields.
 */
package de.ixbetec.mad.fitmefit.gateway.ble;

import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;

public class BLE_Device
{
	long serialnumber;
	HMM_api.BLE_DEVICE_TYPE type;

	public BLE_Device(HMM_api.BLE_DEVICE_TYPE _type, long _serial)
	{
		type = _type;
		serialnumber = _serial;
	}

	public HMM_api.BLE_DEVICE_TYPE getType()
	{
		return type;
	}

	public long getSerialnumber()
	{
		return serialnumber;
	}
}
