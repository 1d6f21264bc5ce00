/*
 * Extends the pedometer settings with a daily target, beacon and beep modes, and three window
 * slots. Each slot holds a window, windowTime and windowWeek byte. Every indexed getter and setter
 * checks its index against MAX_WINDOWS before touching an array.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.dto;

public class Device_PedometerSettings2 extends Device_PedometerSettings{
	/**
	 * Size of all three window arrays; valid indexes are 0 to 2.
	 */
	private final static int MAX_WINDOWS=3;

	int dailyTarget;
	byte beaconMode;
	byte beepMode;

	byte[] window= new byte[MAX_WINDOWS];
	byte[] windowTime= new byte[MAX_WINDOWS];
	byte[] windowWeek= new byte[MAX_WINDOWS];

	public int getDailyTarget() {
		return dailyTarget;
	}
	public void setDailyTarget(int dailyTarget) {
		this.dailyTarget = dailyTarget;
	}
	public byte getBeaconMode() {
		return beaconMode;
	}
	public void setBeaconMode(byte beaconMode) {
		this.beaconMode = beaconMode;
	}
	public byte getBeepMode() {
		return beepMode;
	}
	public void setBeepMode(byte beepMode) {
		this.beepMode = beepMode;
	}

	/**
	 * An out-of-range index returns 0, e.g. getWindow(3) or getWindow(-1), the same value as an
	 * unset slot.
	 */
	public byte getWindow(int num) {
		if (num<0 || num>=MAX_WINDOWS) {
			return 0;
		}
		else {
			return window[num];
		}
	}
	/**
	 * An out-of-range index is silently ignored, so setWindow(3, x) changes nothing; the same
	 * holds for the other two setters.
	 */
	public void setWindow(int num, byte window) {
		if (num>=0 && num<MAX_WINDOWS) {
			this.window[num] = window;
		}
	}
	public byte getWindowTime(int num) {
		if (num<0 || num>=MAX_WINDOWS)
		{
			return 0;
		}
		else {
			return windowTime[num];
		}
	}
	public void setWindowTime(int num, byte windowTime) {
		if (num>=0 && num<MAX_WINDOWS) {
			this.windowTime[num] = windowTime;
		}
	}
	public byte getWindowWeek(int num) {
		if (num<0 || num>=MAX_WINDOWS)
		{
			return 0;
		}
		else {
			return windowWeek[num];
		}
	}
	public void setWindowWeek(int num, byte windowWeek) {
		if (num>=0 && num<MAX_WINDOWS) {
			this.windowWeek[num] = windowWeek;
		}
	}

	/**
	 * Sets every slot and the three scalar fields to 0, the values that new Java arrays and fields
	 * already hold.
	 */
	public Device_PedometerSettings2() {
		window[0]=0;
		window[1]=0;
		window[2]=0;
		windowTime[0]=0;
		windowTime[1]=0;
		windowTime[2]=0;
		windowWeek[0]=0;
		windowWeek[1]=0;
		windowWeek[2]=0;
		dailyTarget=0;
		beaconMode=0;
		beepMode=0;
	}
}
