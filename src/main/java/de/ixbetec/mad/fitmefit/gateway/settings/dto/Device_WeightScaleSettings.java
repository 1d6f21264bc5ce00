/*
 * Weight scale settings with unit turned on, all three beep options on and nine user profile
 * slots.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.dto;

import de.ixbetec.mad.fitmefit.gateway.dto.User_Profile;

public class Device_WeightScaleSettings extends Device_BaseSettings {
	public final static byte WS_MAX_USER_PROFILE=9;
	
	public User_Profile[] userProfiles;
	/**
	 * Separate from the private heartBeat of the base class; isHeartBeat and setHeartBeat read and
	 * write that one, not this field.
	 */
	public boolean heartBeat=true;
	public boolean beepWeigthStabilize;
	public boolean beepTransmission;
	public boolean beepNoTransmission;
	
	public Device_WeightScaleSettings()
	{
		super.setUnit(true);
		beepWeigthStabilize=true;
		beepTransmission=true;
		beepNoTransmission=true;
		
		// Every slot is filled, so code can use userProfiles[0] to userProfiles[8] without null
		// checks.
		userProfiles=new User_Profile[WS_MAX_USER_PROFILE];
		for (int i=0;i<WS_MAX_USER_PROFILE;i++)
		{
			userProfiles[i]=new User_Profile();
		}
	}
	
	

}
