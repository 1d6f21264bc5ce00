/*
 * Parses and writes the blood pressure device's XML settings. The SAX callbacks follow the same
 * state pattern as the base class, but only the common tags in endElementBase are applied. The
 * class sets no settings object itself, and while settings is null endElementBase reads no values.
 * save writes a template file with device type 18, fixed zeros for the flag tags and empty
 * elements for the per-device values.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.parser;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class Dev_Parser_BloodPressure extends Dev_Parser_Base {
	private static final String TAG = "Dev_Parser_BloodPressure";

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		element = Dev_Parser_Base.Element.STARTELEMENT;
		super.startElementBase(uri, localName, qName, attributes);

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Only the text of the latest characters call is kept for endElement.
		tempVal = new String(ch, start, length);
		element = Dev_Parser_Base.Element.CONTENT;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Runs only if text arrived since the last start or end tag. Empty elements, such as the
		// ones save writes for id or lastSeen, are skipped, and their fields keep their values.
		if (element == Dev_Parser_Base.Element.CONTENT) {
			element = Dev_Parser_Base.Element.ENDELEMENT;
			super.endElementBase(uri, localName, qName);

			if (qName.equalsIgnoreCase("heartbeat")) {
			} else if (qName.equalsIgnoreCase("pairing")) {
			} else if (qName.equalsIgnoreCase("sendDataInterval")) {
			}else if(qName.equalsIgnoreCase("sendDataInstant")){
			}else if (qName.equalsIgnoreCase("amPm")) {
			}else if (qName.equalsIgnoreCase("average")){
			}

		}
	}

	/**
	 * Takes no device, so the file holds no serial, timestamps or versions, and any existing file
	 * at _path is replaced. Returns PARSER_NO_ERROR on success and PARSER_ERROR if the file cannot
	 * be opened or writing fails.
	 */
	public static int save(File _path)
	{
		FileOutputStream fileos = null;
		try{
			fileos = new FileOutputStream (_path);
		} catch (FileNotFoundException ex) {
			Log.e(TAG, "FileNotFoundException :can't create FileOutputStream");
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

			// These tags get a start and an end but no text, giving empty elements.
			serializer.startTag(null, "id");
			serializer.endTag(null, "id");

			serializer.startTag(null, "serialNumber");
			serializer.endTag(null, "serialNumber");
			serializer.startTag(null, "deviceType");
			// Fixed type for this device; the blood glucose parser writes 22.
			serializer.text("18");
			serializer.endTag(null, "deviceType");
			serializer.startTag(null, "deviceID");
			serializer.endTag(null, "deviceID");

			serializer.startTag(null, "lastSeen");
			serializer.endTag(null, "lastSeen");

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
			serializer.endTag(null, "hardwareVersion");

			serializer.startTag(null, "softwareVersion");
			serializer.endTag(null, "softwareVersion");

			serializer.startTag(null, "manufacturerID");
			serializer.endTag(null, "manufacturerID");

			serializer.startTag(null, "moduleNumber");
			serializer.endTag(null, "moduleNumber");

			serializer.startTag(null, "batteryStatus");
			serializer.endTag(null, "batteryStatus");
			
			// The tags specific to this device (amPm, pairing, average, and the data and heartbeat
			// flags) are written with "0", except average, which is left empty.
			serializer.startTag(null, "amPm");
			serializer.text("0");
			serializer.endTag(null, "amPm");
			
			serializer.startTag(null, "pairing");
			serializer.text("0");
			serializer.endTag(null, "pairing");
			
			
			serializer.startTag(null, "average");
			serializer.endTag(null, "average");
			
			serializer.startTag(null, "sendDataInterval");
			serializer.text("0");
			serializer.endTag(null, "sendDataInterval");
			
			serializer.startTag(null, "sendDataInstant");
			serializer.text("0");
			serializer.endTag(null, "sendDataInstant");
			
			serializer.startTag(null, "heartbeat");
			serializer.text("0");
			serializer.endTag(null, "heartbeat");


			serializer.endTag(null, "Device");
			serializer.endTag(null, "Devices");
			serializer.endTag(null, "HMM_XmlConfigFile");

			serializer.endDocument();
			serializer.flush();
			// The stream is closed here when writing succeeds. Any exception closes it and returns
			// PARSER_ERROR.
			fileos.close();
			return Dev_Parser_Base.PARSER_NO_ERROR;
		} catch (Exception e) {
			// the stream is closed on this path too
			try { fileos.close(); } catch (java.io.IOException e1) { }
			// fileos cannot be null here, because a failed open returned before this try block.
			Log.e("Exception","error occurred while creating xml file");
			return Dev_Parser_Base.PARSER_ERROR;
		}
	}

}
