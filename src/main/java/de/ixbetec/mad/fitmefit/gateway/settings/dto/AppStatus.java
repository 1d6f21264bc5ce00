/*
 * Holds three error flags, each false until set: no IMEI, no SD card and no devices.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.dto;

public class AppStatus {

	public boolean isErr_noIMEI() {
		return err_noIMEI;
	}
	public void setErr_noIMEI(boolean err_noIMEI) {
		this.err_noIMEI = err_noIMEI;
	}
	public boolean isErr_noSD() {
		return err_noSD;
	}
	public void setErr_noSD(boolean err_noSD) {
		this.err_noSD = err_noSD;
	}
	public boolean isErr_noDevices() {
		return err_noDevices;
	}
	public void setErr_noDevices(boolean err_noDevices) {
		this.err_noDevices = err_noDevices;
	}
	
	boolean err_noIMEI;
	boolean err_noSD;
	boolean err_noDevices;
	
}
