/*
 * Base device settings plus LED and beep switches, both off by default.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.dto;

public class Device_BloodGlucoseSettings extends Device_BaseSettings {
	private boolean led=false;
	private boolean beep=false;

	public boolean isLed() {
		return led;
	}

	public void setLed(boolean led) {
		this.led = led;
	}

	public boolean isBeep() {
		return beep;
	}

	public void setBeep(boolean beep) {
		this.beep = beep;
	}
}
