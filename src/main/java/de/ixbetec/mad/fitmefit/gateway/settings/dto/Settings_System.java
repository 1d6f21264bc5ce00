/*
 * System settings holding a battery status and a product name, defaulting to 0 and Android
 * Gateway.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.dto;

public class Settings_System extends Settings_Base {
	public static final int DEFAULT_BATTERY_STATUS = 0;
	public static final String DEFAULT_PRODUCT_NAME = "Android Gateway";

	public int batteryStatus=DEFAULT_BATTERY_STATUS;
	public String productName=DEFAULT_PRODUCT_NAME;
	
	/**
	 * Compares batteryStatus only; productName plays no part. This overload is chosen only for a
	 * Settings_System argument.
	 */
	public boolean equals(Settings_System eq) {
		
		return (batteryStatus == eq.batteryStatus);
	}
}
