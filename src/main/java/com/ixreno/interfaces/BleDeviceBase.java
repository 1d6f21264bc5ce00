package com.ixreno.interfaces;

import android.content.Intent;

import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_BaseSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_Base;

// interface for generic device services
public interface BleDeviceBase {

	/**
	 * Every field in an interface is implicitly public static final, so these flags and values are
	 * constants shared by all implementations, not per-device state.
	 */
	public static final String TAG 				= "Dev_Base";

	public static final byte   CHANNEL_INVALID  = -1;
	// Serial number invalid, is set to all FF's
	public static final int    SERIAL_NUMBER_INVALID        = 0xFFFFFFFF;

	public Device_BaseSettings deviceSettings 	= null;

	public Dev_Parser_Base       getParser();
	public Intent                getBaseIntent();

	public boolean               bMeasurementSaved= false;
	public boolean               bHeartBeatComplete = false;
	public boolean               bRecordComplete = false;
	public boolean 				 bmeasured	= false;
	public boolean               disable	= false;
	
	public Ant_ChannelSettings   channelSettings = null;   // base class channel settings
	public 	byte                 softwareRevision= 0;      // Manufacturer info
	public 	byte				 hardwareRevision = 0;
	public 	short               manufacturerId  = 0;
	public 	long                serialNumber    = 0;
	public 	short               modelNumber = 0;
	public boolean 				hostChangeSettings = true;
	
	public long					lastEventTimestamp  = 0; // the last time a measurement came in from this device
	
	
	// each device has these methods
	public void setvalue();
	public void saveConfigFile();
	public void onChannelOpen();
	public void onChannelClose();

}
