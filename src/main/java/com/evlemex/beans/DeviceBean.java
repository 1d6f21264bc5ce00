package com.evlemex.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A paired device, one per type ("101" is the Mymo pedometer): deviceType is unique, so storing
 * a device of a stored type updates its serial (DatabaseHelper.setDevices).
 */
@DatabaseTable
public class DeviceBean {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(unique = true)
	private String deviceType;
	// the decoded serial number, as decimal text
	@DatabaseField
	private String serialNo;

	public DeviceBean() {
	}

	public DeviceBean(String deviceType, String serialNo) {
		this.deviceType = deviceType;
		this.serialNo = serialNo;
	}

	public String getDeviceType() { return deviceType; }
	public String getSerialNo() { return serialNo; }
}
