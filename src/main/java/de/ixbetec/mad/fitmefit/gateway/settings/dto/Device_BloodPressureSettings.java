/*
 * Base device settings with datDA off and datIA on by default, plus public pairing and average
 * fields.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.dto;

public class Device_BloodPressureSettings extends Device_BaseSettings {
	
	public boolean pairing;
	
	public Device_BloodPressureSettings() {
		super.setDatDA(false);
		super.setDatIA(true);
	}
	
	public byte average=0;
}
