/*
 * Holds the state that the device classes share: identity fields filled from received pages,
 * completion flags, per-device settings and the radio channel settings, plus the sentinels
 * CHANNEL_INVALID and SERIAL_NUMBER_INVALID. Each subclass supplies its parser, its config file
 * location, how it is saved, and its channel open and close hooks.
 */
package de.ixbetec.mad.fitmefit.gateway.devices;

import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_BaseSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_Base;

import java.io.File;

public abstract class Dev_Base {

	/**
	 * Signed -1 cast to byte, so the stored sentinel bit pattern is 0xFF.
	 */
	public static final byte CHANNEL_INVALID = (byte) -1;
	public static final int SERIAL_NUMBER_INVALID = -1;
	
	public long lastEventTimestamp = 0L;			// the time what the last connection was
	public long serialNumber = 0L;
	
	public short modelNumber = 0;
	public short manufacturerId = 0;
	public byte  softwareRevision = 0;
	public byte  hardwareRevision = 0;
	
	protected boolean bRecordComplete = false;
	protected boolean bHeartBeatComplete = false;
	protected boolean bMeasurementSaved = false;
	public boolean hostChangeSettings = true;
	
	public Device_BaseSettings deviceSettings = null;
	public Ant_ChannelSettings channelSettings = null;
	
	public boolean disable = false;
	
	public static String TAG = "Dev_Base";
	
	public abstract Dev_Parser_Base getParser();
	public abstract File getConfigFile();
	public abstract void saveConfigFile();
	public abstract void onChannelOpen();
	public abstract void onChannelClose();
}
