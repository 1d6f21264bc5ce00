/*
 * Common device settings with these defaults: unit off, datDA on, datIA off, battery status 0,
 * heartBeat on, timeFormat on and id 0. Subclasses add device-specific fields, and some change
 * these defaults in their constructors.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.dto;

public class Device_BaseSettings extends Settings_Base {
	/**
	 * Package-private with no accessor here; it starts false.
	 */
	boolean settingsChanged;
	private boolean unit=false; 			
	private boolean datDA=true;			
	private boolean datIA=false;	
	private byte batterieStatus = 0;
	private boolean heartBeat = true;
	private boolean timeFormat = true;

	/**
	 * Public, so it can be read or set directly as well as through getId and setId.
	 */
	public int id = 0;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isTimeFormat() {
		return timeFormat;
	}
	public void setTimeFormat(boolean timeFormat) {
		this.timeFormat = timeFormat;
	}
	public boolean isHeartBeat() {
		return heartBeat;
	}
	public void setHeartBeat(boolean heartBeat) {
		this.heartBeat = heartBeat;
	}
	public boolean isUnit() {
		return unit;
	}
	public void setUnit(boolean unit) {
		this.unit = unit;
	}
	public boolean isDatDA() {
		return datDA;
	}
	public void setDatDA(boolean datDA) {
		this.datDA = datDA;
	}
	public boolean isDatIA() {
		return datIA;
	}
	public void setDatIA(boolean datIA) {
		this.datIA = datIA;
	}
	public byte getBatterieStatus() {
		return batterieStatus;
	}
	public void setBatterieStatus(byte batterieStatus) {
		this.batterieStatus = batterieStatus;
	}
	
	
}
