/*
 * Pedometer settings on top of the base: beep off, stepLength 60 and weight 60 by default.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.dto;

public class Device_PedometerSettings extends Device_BaseSettings {
	/**
	 * Protected so that Device_PedometerSettings2 can reach these fields directly.
	 */
	protected boolean beep=false;
	protected byte stepLength=60;
	protected double weight=60;
	
	public boolean isBeep() {
		return beep;
	}
	public void setBeep(boolean beep) {
		this.beep = beep;
	}
	public byte getStepLength() {
		return stepLength;
	}
	public void setStepLength(byte stepLength) {
		this.stepLength = stepLength;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}

}
