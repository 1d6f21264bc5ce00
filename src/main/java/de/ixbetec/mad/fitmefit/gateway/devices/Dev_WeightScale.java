package de.ixbetec.mad.fitmefit.gateway.devices;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_WeightScaleSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_Base;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_WeightScale;
import de.ixbetec.mad.fitmefit.gateway.utils.AppConst;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Dev_WeightScale extends Dev_Base
{
	public static final String TAG = "Dev_WeightScale";

	public long lastWriteRecord = 0;

	public static final int WEIGHT_SCALE_MIN_SEND_RECORD_INTERVAL = 60;
	public static final long WEIGHING_SESSION_TIMEOUT_SEC = 1;
	public static final byte WS_MAX_USER_PROFILE = 9;

	public int user;
	public float weight = 0.0f;
	public float hydration = 0.0f;
	public float bodyFat = 0.0f;
	public float boneMass = 0.0f;
	public float muscleMass = 0.0f;
	public float activeMetabolicRate = 0.0f;
	public float basalMetabolicRate = 0.0f;
	public long measurementTimestamp = 0;

	// info for storing the received msg
	private boolean[] pageReceived = new boolean[6];

	/**
	 * Builds default channel settings from the serial number. The other constructor uses the
	 * caller's settings as given.
	 */
	public Dev_WeightScale(long serialNumber)
	{
		super();

		deviceSettings = new Device_WeightScaleSettings();

		this.serialNumber = serialNumber;

		channelSettings = new Ant_ChannelSettings();
		channelSettings.deviceId = Utils.getDevIdFromSerial(serialNumber);
		channelSettings.channelType = 0x00;
		channelSettings.networkNumber = 0x01;
		channelSettings.searchTimeout = 0x00;
		channelSettings.lowPrioritySearchTimeout = 0x0A;
		channelSettings.freq = 0x39;
		channelSettings.period = 0x2000;
		channelSettings.transmissionType = 0x00;
	}
	
	/**
	 * Constructor for weight scale
	 * @param channelSettings
	 * @param serialNumber
	 */
	public Dev_WeightScale(Ant_ChannelSettings channelSettings, long serialNumber)
	{
		super();

		deviceSettings = new Device_WeightScaleSettings();

		this.channelSettings = channelSettings;
		this.serialNumber = serialNumber;
	}

	@Override
	public Dev_Parser_Base getParser()
	{
		return new Dev_Parser_WeightScale(this);
	}

	@Override
	public void onChannelOpen()
	{
		// Clears the page flags so each new channel session starts with nothing received.
		WS_NewMeasurement();

		bHeartBeatComplete = false;
		bMeasurementSaved = false;
	}

	@Override
	public void onChannelClose()
	{

	}

	@Override
	public File getConfigFile()
	{
		return new File(AppConst.DEVICE_PAIRED_WEIGHT_SCALE_PATH, "ws" + serialNumber + ".xml");
	}

	/**
	 * This function returns true if all the pages received from the weightScale
	 * 
	 * @return boolean
	 */
	private boolean WS_AllDataReceived()
	{
		for (int i = 0; i < pageReceived.length; i++)
		{
			if (pageReceived[i] == false) { return false; }
		}
		return true;
	}

	/**
	 * This function will reset the variables for a new measurement. It is called when the channel opens
	 */
	private void WS_NewMeasurement()
	{
		for (int i = 0; i < pageReceived.length; i++)
		{
			pageReceived[i] = false;
		}
	}

	/**
	 * Check if it is a active user
	 * 
	 * @param user
	 * @return
	 */
	private boolean isActiveUser(int user)
	{
		Device_WeightScaleSettings settings = (Device_WeightScaleSettings) deviceSettings;
		// user is used directly as an index into userProfiles, so a value outside that array
		// throws ArrayIndexOutOfBoundsException.
		return settings.userProfiles[user].enable;
	}

	/**
	 * Decodes data page 81: software revision and serial number
	 * 
	 * @param ANTRxMessage
	 */
	private void decodePage81(byte[] ANTRxMessage)
	{
		softwareRevision = (byte) (ANTRxMessage[6] & 0xFF);

		// Replaces the serial number with little-endian bytes 7 to 10. From then on, getConfigFile
		// and saveConfigFile use the new value. For example, 0x01, 0x02, 0x00, 0x00 give 513.
		serialNumber = (((int) ANTRxMessage[7] & 0xFF) | ((int) (ANTRxMessage[8] & 0xFF) << 8) | ((int) (ANTRxMessage[9] & 0xFF) << 16) | ((int) (ANTRxMessage[10] & 0xFF) << 24));

		lastEventTimestamp = Utils.HMM_GetSysTimeInSeconds();
	}

	/**
	 * Creates the xml file from the user weight measurement.
	 * 
	 * @param context
	 * @return path of the written file if successful, otherwise null
	 */
	private String writeMeasurementFile(Context context)
	{
		boolean fileCreateSuccessfull = false;

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Log.e(TAG, "no SD Card mounted");
			return null;
		}

		// The name is "ws" plus the current time in seconds. If the file cannot be created,
		// nothing is written and null is returned.
		File discFile = Utils.createNewXMLFile(AppConst.NOT_SENT_PATH, "ws" + Utils.HMM_GetSysTimeInSeconds());

		// A measurement file always holds exactly one Data_Value.
		int dataCount = 1;

		if (discFile != null)
		{
			XmlSerializer serializer;
			FileOutputStream fileos = null;

			try
			{
				// create a new file
				fileos = new FileOutputStream(discFile);
				// we create a XmlSerializer in order to write xml data
				serializer = Xml.newSerializer();
				// we set the FileOutputStream as output for the serializer,
				// using UTF-8 encoding
				serializer.setOutput(fileos, "UTF-8");
				// Write <?xml declaration with encoding (if encoding not null) and
				// standalone flag (if standalone not null)
				serializer.startDocument(null, Boolean.valueOf(true));
				// set indentation option
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				serializer.startTag(null, "HMM_XmlDataFile");
				// <DataList>
				serializer.startTag(null, "DataList");
				// set attribute dataCount
				serializer.attribute(null, "dataCount", dataCount + "");
				// set attribute userId
				serializer.attribute(null, "userID", this.user + "");
				// set attribute dataType
				serializer.attribute(null, "dataType", channelSettings.deviceType + "");
				// set attribute IMEI
				serializer.attribute(null, "IMEI", HMM_Global_Settings.getIMEI(context) + "");
				// <Data_Value>
				serializer.startTag(null, "Data_Value");
				// Weight
				serializer.attribute(null, "weight", weight + "");
				// Hydration
				serializer.attribute(null, "hydration", hydration + "");
				// Body Fat
				serializer.attribute(null, "bodyFat", bodyFat + "");
				// Bone Mass
				serializer.attribute(null, "boneMass", boneMass + "");
				// Muscle Mass
				serializer.attribute(null, "muscleMass", muscleMass + "");
				// Active Metabolic Rate (AMR) Basal Metabolic Rate (BMR)
				serializer.attribute(null, "activeMetabolicRate", activeMetabolicRate + "");
				serializer.attribute(null, "basalMetabolicRate", basalMetabolicRate + "");
				// set attribute timeStamp
				serializer.attribute(null, "dateTimestamp", measurementTimestamp + "");
				// set attribute serialNumber
				serializer.attribute(null, "SN", serialNumber + "");
				// Writes the same serial number as SN, so both attributes always carry one value.
				serializer.attribute(null, "serial", serialNumber + "");
				// set attribute User
				serializer.attribute(null, "User", user + "");
				// set attribute Is measurement is manual (always false)
				serializer.attribute(null, "isManual", "0");
				// </Data_Value>
				serializer.endTag(null, "Data_Value");

				// </DataList>
				serializer.endTag(null, "DataList");
				// </HMM_XmlDataFile>
				serializer.endTag(null, "HMM_XmlDataFile");
				serializer.endDocument();
				serializer.flush();
				fileos.close();

				fileCreateSuccessfull = true;
			}
			catch (Exception e)
			{
				Log.e(TAG, "error occurred while creating xml file");
			}
			finally
			{
				if (fileos != null)
				{
					try
					{
						fileos.close();
					}
					catch (IOException ioe)
					{
						Log.e(TAG, "fileos.close() " + ioe.getMessage());
					}
				}
			}
		}

		// Returns the path only if every step through the close succeeded. On an exception the
		// partly written file remains and null is returned.
		return fileCreateSuccessfull ? discFile.getPath() : null;
	}

	@Override
	public void saveConfigFile()
	{
		// Must match the path from getConfigFile, or saved settings will not be found when they
		// are loaded.
		File settingsPath = new File(AppConst.DEVICE_PAIRED_WEIGHT_SCALE_PATH, "ws" + serialNumber + ".xml");
		settingsPath.getParentFile().mkdirs();
		Dev_Parser_WeightScale.save(settingsPath, this);
	}
}
