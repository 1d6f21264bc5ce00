/*
 * Models an ANT pedometer: it keeps the channel parameters, paired-device settings and the
 * readings decoded from received data pages. The private decoders read fixed byte offsets of a
 * received message into shared fields: the stepTable map, the daily totals, the revisions and the
 * settings object. writeStepTableFile turns stepTable into an XML data file under
 * AppConst.NOT_SENT_PATH, with a MET value and a calorie value computed for each entry. Settings
 * persist to pd<serial>.xml through Dev_Parser_Pedometer.
 */
package de.ixbetec.mad.fitmefit.gateway.devices;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_PedometerSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_Base;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_Pedometer;
import de.ixbetec.mad.fitmefit.gateway.utils.AppConst;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;

public class Dev_Pedometer extends Dev_Base
{
	public static final String TAG = "Dev_Pedometer";

	/**
	 * Maps a 32-bit timestamp from page 01 to the raw signed step byte. A repeated timestamp
	 * overwrites the earlier entry, because put replaces the old value.
	 */
	public HashMap<Long, Byte> stepTable = null;

	public boolean hostChangeSettings = false;

	/**
	 * Daily totals, each set from a little-endian 16-bit field at bytes 8 and 9 of pages 02, 03
	 * and 04.
	 */
	public int stepsPerDay = 0;
	public int distancePerDay = 0;
	public int caloriesPerDay = 0;

	private int nextRecordNum = 0;

	public Dev_Pedometer(long serialNumber)
	{
		super();

		deviceSettings = new Device_PedometerSettings();

		this.serialNumber = serialNumber;
		stepTable = new HashMap<Long, Byte>();

		channelSettings = new Ant_ChannelSettings();
		// The ANT device id is derived from the serial number, so the channel searches for that
		// paired unit.
		channelSettings.deviceId = Utils.getDevIdFromSerial(serialNumber);
		channelSettings.channelType = 0x00;
		channelSettings.networkNumber = 0x01;
		channelSettings.searchTimeout = 0x00;
		channelSettings.lowPrioritySearchTimeout = 0x0A;
		channelSettings.freq = 0x39;
		channelSettings.period = 0x0400;
		channelSettings.transmissionType = 0x01;
	}

	/**
	 * Constructor for pedometer
	 * @param channelSettings
	 * @param serialNumber
	 */
	public Dev_Pedometer(Ant_ChannelSettings channelSettings, long serialNumber)
	{
		super();

		deviceSettings = new Device_PedometerSettings();

		// Takes the caller's channel settings as given; none of the defaults from the other
		// constructor are applied.
		this.channelSettings = channelSettings;
		this.serialNumber = serialNumber;
		stepTable = new HashMap<Long, Byte>();
	}

	@Override
	public Dev_Parser_Base getParser()
	{
		return new Dev_Parser_Pedometer(this);
	}

	@Override
	public void onChannelOpen()
	{

	}

	@Override
	public void onChannelClose()
	{

	}

	@Override
	public File getConfigFile()
	{
		// Builds the same name that saveConfigFile writes to, so serial 12345 gives pd12345.xml.
		return new File(AppConst.DEVICE_PAIRED_PEDOMETER_PATH, "pd" + serialNumber + ".xml");
	}

	private void PM01_SaveAndReloadAllSettings()
	{
		// A temporary instance with empty channel settings is handed to Utils.loadDeviceSettings,
		// and its settings are then copied field by field into this device. The cast assumes the
		// loader returns a Dev_Pedometer.
		Dev_Pedometer profile = (Dev_Pedometer) Utils.loadDeviceSettings(new Dev_Pedometer(new Ant_ChannelSettings(), serialNumber));

		deviceSettings.setDatDA(profile.deviceSettings.isDatDA());
		deviceSettings.setDatIA(profile.deviceSettings.isDatIA());
		deviceSettings.setHeartBeat(profile.deviceSettings.isHeartBeat());
		deviceSettings.setTimeFormat(profile.deviceSettings.isTimeFormat());
		deviceSettings.setUnit(profile.deviceSettings.isUnit());

		// The disable flag is restored together with the settings.
		disable = profile.disable;
		((Device_PedometerSettings) deviceSettings).setBeep(((Device_PedometerSettings) profile.deviceSettings).isBeep());
		((Device_PedometerSettings) deviceSettings).setStepLength(((Device_PedometerSettings) profile.deviceSettings).getStepLength());
		((Device_PedometerSettings) deviceSettings).setWeight(((Device_PedometerSettings) profile.deviceSettings).getWeight());
	}

	/**
	 * Byte 5 is the weight and byte 6 the step length. Byte 7 holds flags: bit 0 time format, bit
	 * 1 beep, bit 2 unit, bit 3 DatDA, bit 4 DatIA, bit 5 heartbeat. For example, 0x05 sets time
	 * format and unit and clears the other four.
	 */
	private void PM01_GetDataPage44_81(byte[] ANTRxMessage)
	{
		((Device_PedometerSettings) deviceSettings).setWeight(ANTRxMessage[5]);
		((Device_PedometerSettings) deviceSettings).setStepLength(ANTRxMessage[6]);

		if ((ANTRxMessage[7] & 0x01) > 0)
		{
			((Device_PedometerSettings) deviceSettings).setTimeFormat(true);
		}
		else
		{
			((Device_PedometerSettings) deviceSettings).setTimeFormat(false);
		}

		if ((ANTRxMessage[7] & 0x02) > 0)
		{
			((Device_PedometerSettings) deviceSettings).setBeep(true);
		}
		else
		{
			((Device_PedometerSettings) deviceSettings).setBeep(false);
		}

		if ((ANTRxMessage[7] & 0x04) > 0)
		{
			((Device_PedometerSettings) deviceSettings).setUnit(true);
		}
		else
		{
			((Device_PedometerSettings) deviceSettings).setUnit(false);
		}

		if ((ANTRxMessage[7] & 0x08) > 0)
		{
			((Device_PedometerSettings) deviceSettings).setDatDA(true);
		}
		else
		{
			((Device_PedometerSettings) deviceSettings).setDatDA(false);
		}

		if ((ANTRxMessage[7] & 0x10) > 0)
		{
			((Device_PedometerSettings) deviceSettings).setDatIA(true);
		}
		else
		{
			((Device_PedometerSettings) deviceSettings).setDatIA(false);
		}

		if ((ANTRxMessage[7] & 0x20) > 0)
		{
			((Device_PedometerSettings) deviceSettings).setHeartBeat(true);
		}
		else
		{
			((Device_PedometerSettings) deviceSettings).setHeartBeat(false);
		}
	}

	private void PM01_GetDataPage01(byte[] ANTRxMessage)
	{
		// Little-endian 32-bit value from bytes 4 to 7. The top byte is widened to long so bit 31
		// does not turn the result negative: bytes 10 00 00 80 give 0x80000010 = 2147483664.
		long timeStamp = ((((int) ANTRxMessage[4] & 0xFF)) + (((int) ANTRxMessage[5] & 0xFF) << 8) + (((int) ANTRxMessage[6] & 0xFF) << 16) + (((long) ANTRxMessage[7] & 0xFF) << 24));

		byte steps = ANTRxMessage[8];

		stepTable.put(timeStamp, steps);
		Log.d(TAG, "Receive PAGE01: time: " + timeStamp + " Steps: " + steps);
	}

	private void PM01_GetDataPage02(byte[] ANTRxMessage)
	{
		// Byte 9 is not masked, but the cast to short keeps only the low 16 bits. Bytes 10 27 give
		// 0x2710 = 10000 before the unsigned conversion.
		short totalSteps = (short) ((ANTRxMessage[8] & 0xFF) | (ANTRxMessage[9] << 8));
		stepsPerDay = Utils.unsignedToShort(totalSteps);
	}

	private void PM01_GetDataPage03(byte[] ANTRxMessage)
	{
		short totalDistance = (short) ((ANTRxMessage[8] & 0xFF) | (ANTRxMessage[9] << 8));
		distancePerDay = Utils.unsignedToShort(totalDistance);
	}

	private void PM01_GetDataPage04(byte[] ANTRxMessage)
	{
		short totalCalories = (short) ((ANTRxMessage[8] & 0xFF) | (ANTRxMessage[9] << 8));
		caloriesPerDay = Utils.unsignedToShort(totalCalories);
	}

	private void PM01_GetDataPage50(byte[] ANTRxMessage)
	{
		// Page 50 gives byte 6 as the hardware revision, bytes 7–8 as the manufacturer and bytes
		// 9–10 as the model, both little-endian. The event time is refreshed on each page.
		hardwareRevision = ANTRxMessage[6];
		manufacturerId = (short) ((ANTRxMessage[7] & 0xFF) | (ANTRxMessage[8] << 8));
		modelNumber = (short) ((ANTRxMessage[9] & 0xFF) | (ANTRxMessage[10] << 8));

		lastEventTimestamp = Utils.HMM_GetSysTimeInSeconds();
	}

	private void PM01_GetDataPage51(byte[] ANTRxMessage)
	{
		softwareRevision = ANTRxMessage[6];

		lastEventTimestamp = Utils.HMM_GetSysTimeInSeconds();
	}

	private String writeStepTableFile(Context context)
	{
		boolean fileCreateSuccessfull = false;

		// Returns null without creating any file when external storage is not mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Log.e(TAG, "no SD Card mounted");
			return null;
		}

		// The file name is "pm" plus the current seconds. If Utils.createNewXMLFile gives null,
		// nothing is written and null is returned.
		File discFile = Utils.createNewXMLFile(AppConst.NOT_SENT_PATH, "pm" + Utils.HMM_GetSysTimeInSeconds());

		int dataCount = stepTable.size();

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
				serializer.attribute(null, "userID", "");
				// set attribute dataType
				serializer.attribute(null, "dataType", channelSettings.deviceType + "");
				// set attribute IMEI
				serializer.attribute(null, "IMEI", HMM_Global_Settings.getIMEI(context) + "");

				// The weight is read once and used for every entry's calorie value.
				double userWeight = ((Device_PedometerSettings) deviceSettings).getWeight();
				DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
				// Forcing '.' keeps the output independent of the device locale. With "0.00", a
				// MET of 0.11666 is written as "0.12".
				otherSymbols.setDecimalSeparator('.');
				DecimalFormat metFormat = new DecimalFormat("0.00", otherSymbols);

				// HashMap iteration order is unspecified, so the Data_Value elements are not
				// sorted by timestamp.
				Iterator<Long> it = stepTable.keySet().iterator();
				while (it.hasNext())
				{
					// <Data_Value>
					serializer.startTag(null, "Data_Value");

					Long timeStamp = it.next();
					// The stored signed byte is converted with Utils.unsignedToBytes before the
					// MET lookup.
					int steps = Utils.unsignedToBytes(stepTable.get(timeStamp).byteValue());
					// set attribute steps
					serializer.attribute(null, "steps", steps + "");
					// set attribute timeStamp
					serializer.attribute(null, "dateTimestamp", timeStamp + "");

					// calculate calories
					double met = PM01_CalculateMets(steps);
					// Example: 250 steps gives a MET of 7/60 ≈ 0.1167. With weight 70 the calories
					// are 8.1667, written as "8.17".
					double calories = PM01_CalculateCalories(met, userWeight);

					serializer.attribute(null, "MET", metFormat.format(met) + "");
					serializer.attribute(null, "calcCalories", metFormat.format(calories));

					// set attribute serialNumber
					serializer.attribute(null, "SN", serialNumber + "");
					// </Data_Value>
					serializer.endTag(null, "Data_Value");
				}

				// </DataList>
				serializer.endTag(null, "DataList");
				// </HMM_XmlDataFile>
				serializer.endTag(null, "HMM_XmlDataFile");
				serializer.endDocument();
				serializer.flush();
				fileos.close();

				// Set only after every write succeeds. Any exception leaves it false, so the
				// method returns null even though a partly written file may exist.
				fileCreateSuccessfull = true;
			}
			catch (Exception e)
			{
				Log.e(TAG, "error occurred while creating xml file");
			}
			finally
			{
				// Closes the stream even when serialization threw. On success the stream was
				// already closed inside the try block.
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

		return fileCreateSuccessfull ? discFile.getPath() : null;
	}

	private double PM01_CalculateCalories(double met, double weight)
	{
		// Calories per entry are the per-minute MET multiplied by the user's weight.
		return met * weight;
	}

	/**
	 * Maps a step count to a MET step table, from 7 at 250 or more steps down to 1.3. Any count
	 * below 50, including zero, gets 1.3. For example, 120 steps falls in the 110 band and gives
	 * 2.8.
	 */
	double PM01_CalculateMets(int iSteps)
	{
		double met;

		if (iSteps >= 250)
		{
			met = 7;
		}
		else
		{
			if (iSteps >= 210)
			{
				met = 6;
			}
			else
			{
				if (iSteps >= 180)
				{
					met = 5;
				}
				else
				{
					if (iSteps >= 150)
					{
						met = 4.5;
					}
					else
					{
						if (iSteps >= 130)
						{
							met = 3.3;
						}
						else
						{
							if (iSteps >= 110)
							{
								met = 2.8;
							}
							else
							{
								if (iSteps >= 90)
								{
									met = 2.4;
								}
								else
								{
									if (iSteps >= 70)
									{
										met = 2.1;
									}
									else
									{
										if (iSteps >= 50)
										{
											met = 1.5;
										}
										else
										{
											if (iSteps >= 30)
											{
												met = 1.3;
											}
											else
											{
												met = 1.3;
											}
										}
									}
								}
							}
						} // >=130
					} // >= 150
				}
			} // >= 180
		}

		// Divides by 60 to get a per-minute value, so 2.8 becomes about 0.0467.
		return (met / 60.0);
	}

	@Override
	public void saveConfigFile()
	{
		File settingsPath = new File(AppConst.DEVICE_PAIRED_PEDOMETER_PATH, "pd" + serialNumber + ".xml");
		// Creates the directory tree before Dev_Parser_Pedometer.save writes the file.
		settingsPath.getParentFile().mkdirs();
		Dev_Parser_Pedometer.save(settingsPath, this);
	}
}
