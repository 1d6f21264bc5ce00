/*
 * Reads and writes the blood glucose device's XML settings. As a SAX handler it fills the
 * Dev_BloodGlucose given to its constructor: characters keeps the element text, and endElement
 * first applies the common tags through endElementBase and then maps the glucose-specific flags
 * onto the device's Device_BloodGlucoseSettings. The static save writes the same tag names back,
 * one Device inside Devices inside HMM_XmlConfigFile, with flags as "1" or "0", so a saved file
 * parses back to the same flag values. makeDefault creates a new device for a serial and writes it
 * at once.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.parser;

import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.devices.Dev_BloodGlucose;
import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_BloodGlucoseSettings;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class Dev_Parser_BloodGlucose extends Dev_Parser_Base {
	private static final String TAG = "Dev_Parser_BloodGlucose";


	/**
	 * The object passed in is filled in place. Its deviceSettings must be a
	 * Device_BloodGlucoseSettings, because every flag branch in endElement casts to that type.
	 */
	public Dev_Parser_BloodGlucose(Dev_BloodGlucose _settings) {
		settings = _settings;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		element = Element.STARTELEMENT;
		startElementBase(uri, localName, qName, attributes);

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each call replaces tempVal, so endElement sees the text of the last characters call
		// before it.
		tempVal = new String(ch, start, length);
		element = Element.CONTENT;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Skips an end tag when no characters call came after the last startElement or endElement,
		// as with an empty element. Setting ENDELEMENT here also stops a following end tag from
		// reusing this text.
		if (element == Element.CONTENT) {
			element = Element.ENDELEMENT;
			super.endElementBase(uri, localName, qName);

			// Each flag is true when the text, cut to a byte, is above zero: "1" gives true, while
			// "0", "-1" and "200" (byte -56) give false. Text that is not an integer gives true
			// for heartbeat and sendDataInterval and false for every other flag.
			if (qName.equalsIgnoreCase("heartbeat")) {
				try {
					if ((byte)Integer.parseInt(tempVal) > 0) {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setHeartBeat(true);
					} else {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setHeartBeat(false);
					}
				} catch (NumberFormatException e) {
					((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setHeartBeat(true);
				}
			}else if (qName.equalsIgnoreCase("beep")) {
				try {
					if ((byte)Integer.parseInt(tempVal) > 0) {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setBeep(true);
					} else {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setBeep(false);
					}
				} catch (NumberFormatException e) {
					((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setBeep(false);
				}
			}else if (qName.equalsIgnoreCase("sendDataInterval")) {
				try {
					if ((byte)Integer.parseInt(tempVal) > 0) {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setDatDA(true);
					} else {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setDatDA(false);
					}
				} catch (NumberFormatException e) {
					((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setDatDA(true);
				}
			}else if(qName.equalsIgnoreCase("sendDataInstant")){
				try {
					if ((byte)Integer.parseInt(tempVal) > 0) {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setDatIA(true);
					} else {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setDatIA(false);
					}
				} catch (NumberFormatException e) {
					((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setDatIA(false);
				
				}
			}
			// This is a separate if chain from the one above, but since every tag name differs, at
			// most one flag is still set per end tag.
			if (qName.equalsIgnoreCase("led")) {
				try {
					if ((byte)Integer.parseInt(tempVal) > 0) {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setLed(true);
					} else {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setLed(false);
					}
				} catch (NumberFormatException e) {
					((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setLed(false);
				}
			}
			if (qName.equalsIgnoreCase("amPm")) {
				try {
					if ((byte)Integer.parseInt(tempVal) > 0) {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setTimeFormat(true);
					} else {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setTimeFormat(false);
					}
				} catch (NumberFormatException e) {
					((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setTimeFormat(false);
					}
			}else if (qName.equalsIgnoreCase("unit")){
				try {
					if ((byte)Integer.parseInt(tempVal) > 0) {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setUnit(true);
					} else {
						((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setUnit(false);
					}
				} catch (NumberFormatException e) {
					((Device_BloodGlucoseSettings)((Dev_BloodGlucose) settings).deviceSettings).setUnit(false);
				}
			}

		

			


		}
	}

	/**
	 * Writes the whole settings file for one device, replacing any existing file at _path, and
	 * returns PARSER_NO_ERROR or PARSER_ERROR. Failures are only logged.
	 */
	public static int save(File _path, Dev_BloodGlucose _settings)
	{
		FileOutputStream fileos = null;
		try{
			fileos = new FileOutputStream (_path);
		} catch (FileNotFoundException ex) {
			Log.e(TAG, "FileNotFoundException :can't create FileOutputStream");
			// Returning here keeps fileos non-null in the catch block below.
			return Dev_Parser_Base.PARSER_ERROR;
		}
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "HMM_XmlConfigFile");
			serializer.attribute(null, "version", "1");
			serializer.attribute(null, "packetNum", "1");
			serializer.startTag(null, "Devices");
			serializer.startTag(null, "Device");

			serializer.startTag(null, "id");
			// id comes from the device settings, while serialNumber, version, ID and battery
			// values come from the device object. deviceID is derived from the serial by
			// Utils.getDevIdFromSerial.
			serializer.text(((Device_BloodGlucoseSettings)_settings.deviceSettings).id +"");
			serializer.endTag(null, "id");

			serializer.startTag(null, "serialNumber");
			serializer.text(_settings.serialNumber + "");
			serializer.endTag(null, "serialNumber");
			serializer.startTag(null, "deviceType");
			// Fixed device type for this parser; the blood pressure parser writes 18.
			serializer.text("22");
			serializer.endTag(null, "deviceType");
			serializer.startTag(null, "deviceID");
			serializer.text(Utils.getDevIdFromSerial(_settings.serialNumber) + "");
			serializer.endTag(null, "deviceID");

			serializer.startTag(null, "lastSeen");
			serializer.text(_settings.lastEventTimestamp + "");
			serializer.endTag(null, "lastSeen");

			// disable, updateUserData and syncDateTime are always written as 0, whatever the
			// disable field holds, so a reload sets disable to false.
			serializer.startTag(null, "disable");
			serializer.text("0");
			serializer.endTag(null, "disable");

			serializer.startTag(null, "updateUserData");
			serializer.text("0");
			serializer.endTag(null, "updateUserData");

			serializer.startTag(null, "syncDateTime");
			serializer.text("0");
			serializer.endTag(null, "syncDateTime");

			serializer.startTag(null, "hardwareVersion");
			serializer.text(_settings.hardwareRevision + "");
			serializer.endTag(null, "hardwareVersion");

			serializer.startTag(null, "softwareVersion");
			serializer.text(_settings.softwareRevision + "");
			serializer.endTag(null, "softwareVersion");

			serializer.startTag(null, "manufacturerID");
			serializer.text(_settings.manufacturerId + "");
			serializer.endTag(null, "manufacturerID");

			serializer.startTag(null, "moduleNumber");
			serializer.text(_settings.modelNumber + "");
			serializer.endTag(null, "moduleNumber");

			serializer.startTag(null, "batteryStatus");
			serializer.text(_settings.deviceSettings.getBatterieStatus() + "");
			serializer.endTag(null, "batteryStatus");
			
			// The flag order here differs from the order of endElement's checks, which match by
			// name, so the order in the file does not matter.
			serializer.startTag(null, "amPm");
			if (((Device_BloodGlucoseSettings)_settings.deviceSettings).isTimeFormat()){
				serializer.text("1");
			}else{
				serializer.text("0");
			}
			serializer.endTag(null, "amPm");
			
			serializer.startTag(null, "beep");
			if (((Device_BloodGlucoseSettings)_settings.deviceSettings).isBeep()){
				serializer.text("1");
			}else{
				serializer.text("0");
			}
			serializer.endTag(null, "beep");
			
			serializer.startTag(null, "unit");
			if (((Device_BloodGlucoseSettings)_settings.deviceSettings).isUnit()){
				serializer.text("1");
			}else{
				serializer.text("0");
			}
			serializer.endTag(null, "unit");
			
			serializer.startTag(null, "sendDataInterval");
			if (((Device_BloodGlucoseSettings)_settings.deviceSettings).isDatDA()){
				serializer.text("1");
			}else{
				serializer.text("0");
			}
			serializer.endTag(null, "sendDataInterval");
			
			serializer.startTag(null, "sendDataInstant");
			if (((Device_BloodGlucoseSettings)_settings.deviceSettings).isDatIA()){
				serializer.text("1");
			}else{
				serializer.text("0");
			}
			serializer.endTag(null, "sendDataInstant");
			
			serializer.startTag(null, "heartbeat");
			if (((Device_BloodGlucoseSettings)_settings.deviceSettings).isHeartBeat()){
				serializer.text("1");
			}else{
				serializer.text("0");
			}
			serializer.endTag(null, "heartbeat");
			
			serializer.startTag(null, "led");
			if (((Device_BloodGlucoseSettings)_settings.deviceSettings).isLed()){
				serializer.text("1");
			}else{
				serializer.text("0");
			}
			serializer.endTag(null, "led");

			serializer.endTag(null, "Device");
			serializer.endTag(null, "Devices");
			serializer.endTag(null, "HMM_XmlConfigFile");

			serializer.endDocument();
			// Flushing before close pushes buffered serializer output into the file stream.
			serializer.flush();
			// The stream is closed here, and in the catch below.
			fileos.close();
			return Dev_Parser_Base.PARSER_NO_ERROR;
		} catch (Exception e) {
			// the stream is closed on this path too
			try { fileos.close(); } catch (java.io.IOException e1) { }
			// Any serializer or I/O failure ends here after the stream is closed, so a partly
			// written file can stay on disk.
			Log.e("Exception","error occurred while creating xml file");
			return Dev_Parser_Base.PARSER_ERROR;
		}
	}

	/**
	 * The new device starts from a fresh Ant_ChannelSettings and the given serial. The save result
	 * is ignored, so the profile is returned even if the file could not be written.
	 */
	public static Dev_BloodGlucose makeDefault(File file, long serial) {
		Dev_BloodGlucose profile = null;
		profile = new Dev_BloodGlucose(new Ant_ChannelSettings(), serial);
		save(file, profile);
		return profile;
	}
}
