/*
 * Models a heart rate device whose constructors set its settings object and its channel
 * parameters, either supplied by the caller or defaulted from the serial number. onBLE_event
 * reacts to HRServiceNativeBLE messages by their arg1 code and turns on characteristic
 * notifications once the service reports it is ready. The static writeData serializes a list of
 * HR_Record samples, together with an interval and a start time, into a new XML file under the
 * not-sent path and returns its path. The config file, parser and channel hooks are empty or
 * return null.
 */
package de.ixbetec.mad.fitmefit.gateway.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.ble.HRServiceNativeBLE;
import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.dto.HR_Record;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_HeartrateSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_Base;
import de.ixbetec.mad.fitmefit.gateway.utils.AppConst;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Heart rate device abstraction.
 */
public class Dev_Heartrate extends Dev_Base {

	private static final String TAG = "Dev_Heartrate";

	/**
	 * Constructor.
	 *
	 * @param channelSettings The channel settings.
	 * @param serialNumber The serial number.
	 */
	public Dev_Heartrate(Ant_ChannelSettings channelSettings, long serialNumber) {
		this.deviceSettings 	= new Device_HeartrateSettings();
		this.channelSettings 	= channelSettings;
		this.serialNumber 		= serialNumber;
	}

	/**
	 * Constructor using a serial number.
	 *
	 * @param serialNumber The serial number.
	 */
	public Dev_Heartrate(long serialNumber) {
		// Defaults differ from the blood glucose meter: search timeout 12, low-priority search
		// timeout 0, period 32280 and transmission type 1. The device id again comes from the
		// serial number.
		this.deviceSettings = new Device_HeartrateSettings();
		this.serialNumber = serialNumber;

		this.channelSettings 					= new Ant_ChannelSettings();
		this.channelSettings.deviceId 			= Utils.getDevIdFromSerial(serialNumber);
		this.channelSettings.channelType 		= 0;
		this.channelSettings.networkNumber 		= (byte) 1;
		this.channelSettings.searchTimeout 		= (byte) 12;
		this.channelSettings.lowPrioritySearchTimeout = (byte)0;
		this.channelSettings.freq 				= (byte) 57;
		this.channelSettings.period        	 	= 32280;
		this.channelSettings.transmissionType 	= 1;
	}


	@Override
	public void saveConfigFile() {
	}

	@Override
	public Dev_Parser_Base getParser() {
		// Returns null, so callers cannot assume that every device has a parser.
		return null;
	}

	@Override
	public File getConfigFile() {
		// Returns null; no config file location is defined for this device.
		return null;
	}

	@Override
	public void onChannelOpen() {
	}

	@Override
	public void onChannelClose() {
	}

	/**
	 * Dispatches on msg.arg1: 1200 carries a heart rate value under a bundle key, 1201 reports
	 * that the service is ready, and any other code is ignored.
	 */
	public Intent onBLE_event(Message msg, HRServiceNativeBLE hrService, BluetoothDevice device)
	{
		Intent dataBroadcast = null;

		switch (msg.arg1) {
			case 1200:	// HRP_VALUE_MSG
				Log.i(TAG, "receive HRP_VALUE_MSG");

				// The key is checked first, so a message without it is passed over without a
				// lookup.
				if (msg.getData().containsKey("com.siso.ble.hrpservice.hrmval")) {
					msg.getData().getInt("com.siso.ble.hrpservice.hrmval");
				}
				break;

			case 1201:	// HR_READY_MSG
				Log.i(TAG, "receive HR_READY_MSG");
				// Notifications are requested only after this ready code arrives.
				hrService.setCharacteristicNotification(true);
				break;

			default:
				break;
		}

		return dataBroadcast;
	}


	/**
	 * Returns the file path on success, or null when storage is not mounted, the file cannot be
	 * created, or writing fails; a file that failed after creation is deleted.
	 */
	public static String writeData(Context context, List<HR_Record> hr_values, int interval, long startTime, long serial)
	{
		boolean fileCreateSuccessfull = false;
		String filePath = null;

		// check if external memory is available
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Log.e(TAG, "no SD Card mounted");
		}
		else
		{
			// everything ok, file can be created
			// create new xmlfile
			File xmlFile = Utils.createNewXMLFile(AppConst.NOT_SENT_PATH, "hr"+Utils.HMM_GetSysTimeInSeconds());

			// define output
			FileOutputStream fileos = null;
			// dataCount equals the number of Data_Value elements, one for each list entry, written
			// in list order.
			int dataCount = hr_values.size();

			if(xmlFile != null)
			{
				try{
					try
					{
						// 1. create FileOutputStream
						fileos = new FileOutputStream(xmlFile);

						// 2. create XmlSerializer
						XmlSerializer serializer = Xml.newSerializer();
						serializer.setOutput(fileos, "UTF-8");

						// 3. setContent as new Xml-Document
						serializer.startDocument(null, Boolean.valueOf(true));
						serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
								true);

						// HMM data block
						serializer.startTag(null, "HMM_XmlDataFile");

						// data blocks
						serializer.startTag(null, "DataList");
						serializer.attribute(null, "dataCount", ""+dataCount);
						serializer.attribute(null, "userID", "");
						// dataType is fixed at 120 here, whereas the blood glucose writer takes it
						// from channelSettings.deviceType.
						serializer.attribute(null, "dataType", "120");
						serializer.attribute(null, "IMEI", ""+ HMM_Global_Settings.getIMEI(context));
						serializer.attribute(null, "interval", "" + interval);
						// Samples carry no timestamps of their own; only interval and
						// startTimestamp are recorded on the list.
						serializer.attribute(null, "startTimestamp", "" + startTime);

						final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
						dfs.setDecimalSeparator('.');
						final DecimalFormat df = new DecimalFormat("0.00", dfs);

						// add all the data records
						for(int i=0; i < hr_values.size(); i++)
						{
							serializer.startTag(null, "Data_Value");

							serializer.attribute(null, "hr", "" + hr_values.get(i).hrValue);
							// Commas are replaced with dots, so a value formatted as 48,13 is
							// written as 48.13. A null latitude or longitude throws at toString,
							// and the whole file then fails.
							serializer.attribute(null, "lat", "" + hr_values.get(i).latitude.toString().replace(",", "."));
							serializer.attribute(null, "lon", "" + hr_values.get(i).longitude.toString().replace(",", "."));

							serializer.endTag(null, "Data_Value");
						}

						serializer.endTag(null, "DataList");
						serializer.endTag(null, "HMM_XmlDataFile");

						serializer.endDocument();
						serializer.flush();

						// Closed before the flag is set, so a failed close counts as a failed
						// write and triggers the delete below.
						fileos.close();
						fileCreateSuccessfull = true;

					}
					catch (Exception e)
					{
						Log.e(TAG, "error occurred while creating xml file");
					}
				}
				finally
				{
					if(fileos!= null)
					{
						try{
							fileos.close();
						}
						catch(IOException ioE)
						{
							Log.e(TAG, "fileos.close() " + ioE.getMessage());
						}
					}
				}
			}

			if (fileCreateSuccessfull)
			{
				filePath = xmlFile.getPath();
			}
			else if (xmlFile != null)
			{
				// a partly written file is no measurement to send
				xmlFile.delete();
			}

		}

		return filePath;
	}
}
