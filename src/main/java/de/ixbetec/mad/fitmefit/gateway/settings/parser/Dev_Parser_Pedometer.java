/*
 * Reads and writes one pedometer's stored settings as an XML config file, in the same layout as
 * the heart rate parser plus user and display options. During SAX parsing, each end tag with
 * content is first handed to the inherited base handler. The pedometer-only tags weight,
 * stepLength, amPm, beep, unit, sendDataInterval, sendDataInstant and heartbeat are then matched
 * case-insensitively and written into the device's Device_PedometerSettings. The static save
 * writes those options back as numbers or 0/1 flags, and makeDefault creates a new device and
 * saves it.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.parser;

import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Pedometer;
import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_PedometerSettings;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Class to store and read Pedometer Device Settings to/from an file
 * 
 */
public class Dev_Parser_Pedometer extends Dev_Parser_Base {
	
	/**
	 * The device's deviceSettings must be a Device_PedometerSettings, since every pedometer tag
	 * handler casts to it.
	 */
	public Dev_Parser_Pedometer(Dev_Pedometer _settings) {
		this.settings = _settings;
	}
	
	/**
	 * Records that a tag opened before passing it to the base handler; endElement uses this state
	 * to decide which end tags to handle.
	 */
	@Override
	public void startElement(String uri, String localName, 
   			 String qName, Attributes attributes) throws SAXException {
		
		element = Element.STARTELEMENT;
		
		startElementBase(uri, localName, qName, attributes);
	}
	
	/**
	 * Replaces tempVal with this text chunk and marks content as seen for the next end tag.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		tempVal = new String(ch,start,length);
		element = Element.CONTENT;
	}

	/**
	 * Acts only when characters ran since the last start tag or handled end tag, so an empty
	 * element such as <weight></weight> leaves the current value untouched.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		//only handle tags that had content
		if (element == Element.CONTENT) {
			element = Element.ENDELEMENT;
			endElementBase(uri, localName, qName);
			// Weight is parsed as a double, and text that is not a number sets the weight to 0.
			if (qName.equalsIgnoreCase("weight")) {
				try {
					((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setWeight(Double.parseDouble(tempVal));
				} catch (NumberFormatException nfe) {
					((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setWeight(0);
				}
			} else if (qName.equalsIgnoreCase("stepLength")) {
				// stepLength is parsed as an int and then narrowed to a byte, so values above 127
				// wrap: 200 becomes -56. Non-numeric text stores 0.
				try {
					((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setStepLength((byte)Integer.parseInt(tempVal));
				} catch (NumberFormatException nfe) {
					((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setStepLength((byte) 0);
				}
			} else if (qName.equalsIgnoreCase("amPm")) {
				try {
					// Flag tags read an int, narrow it to a byte and treat only a positive result
					// as true. So 1 gives true and 0 or -1 gives false, while 300 narrows to 44
					// and gives true and 128 narrows to -128 and gives false. Non-numeric text
					// sets amPm, beep, unit and sendDataInstant to false.
					byte in = (byte)Integer.parseInt(tempVal);
					if (in > 0) 
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setTimeFormat(true);
					else
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setTimeFormat(false);
				} catch (NumberFormatException nfe) {
					((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setTimeFormat(false);
				}
			} else if (qName.equalsIgnoreCase("beep")) {
				try {
					byte in = (byte)Integer.parseInt(tempVal);
					if (in > 0) 
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setBeep(true);
					else
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setBeep(false);
				} catch (NumberFormatException nfe) {
					((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setBeep(false);
				}
			} else if (qName.equalsIgnoreCase("unit")) {
				try {
					byte in = (byte)Integer.parseInt(tempVal);
					if (in > 0) 
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setUnit(true);
					else
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setUnit(false);
				} catch (NumberFormatException nfe) {
					((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setUnit(false);
				}
			} else if (qName.equalsIgnoreCase("sendDataInterval")) {
				// Unlike most flags, a non-numeric sendDataInterval falls back to true.
				try {
					byte in = (byte)Integer.parseInt(tempVal);
					if (in > 0) 
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setDatDA(true);
					else
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setDatDA(false);
				} catch (NumberFormatException nfe) {
					((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setDatDA(true);
				}
			} else if (qName.equalsIgnoreCase("sendDataInstant")) {
				try {
					byte in = (byte)Integer.parseInt(tempVal);
					if (in > 0) 
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setDatIA(true);
					else
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setDatIA(false);
				} catch (NumberFormatException nfe) {
					((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setDatIA(false);
				}
			} else if (qName.equalsIgnoreCase("heartbeat")) {
				// heartbeat also falls back to true when its text is not a number.
				try {
					byte in = (byte)Integer.parseInt(tempVal);
					if (in > 0) 
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setHeartBeat(true);
					else
						((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setHeartBeat(false);
				} catch (NumberFormatException nfe) {
					((Device_PedometerSettings) ((Dev_Pedometer)settings).deviceSettings).setHeartBeat(true);
				}
			}
		}		
	}
	
	/**
	 * Writes indented UTF-8 XML over the given file and returns 0. Returns 1 if the file cannot be
	 * opened or any exception occurs while writing.
	 */
	public static int save(File _path, Dev_Pedometer _settings) {
		File sdcard = _path;
		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(sdcard);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream");
			return 1;
		}
		
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

		    serializer.startTag(null, "HMM_XmlConfigFile"); //root
		    //<HMM_XmlConfigFile version="1" packetNum="1">
		    	serializer.attribute(null, "version", "1");
		    	serializer.attribute(null, "packetNum", "1");

		    	serializer.startTag(null, "Devices"); //content

		    	serializer.startTag(null, "Device"); //content
			    	//general information
			    	//<idx>data</idx>
			    	serializer.startTag(null, "id");
			    		// The id is read through a Device_PedometerSettings cast. If the device's
			    		// settings are of another type, the cast throws, the catch below logs it
			    		// and save returns 1.
			    		serializer.text("" + ((Device_PedometerSettings) _settings.deviceSettings).id);
			    	serializer.endTag(null, "id");
			    	
			    	serializer.startTag(null, "serialNumber");
			    		// Unlike the heart rate parser, the serial and the identity numbers below
			    		// are written as stored, with no encoding or unsigned conversion, and
			    		// deviceID is derived from this raw serial.
			    		serializer.text("" + _settings.serialNumber);
			    	serializer.endTag(null, "serialNumber");

			    	serializer.startTag(null, "deviceType");
			    		serializer.text("100"); //const
			    	serializer.endTag(null, "deviceType");

			    	serializer.startTag(null, "deviceID");
			    		serializer.text("" + Utils.getDevIdFromSerial(_settings.serialNumber)); //calculate out of serial!
			    	serializer.endTag(null, "deviceID");

			    	serializer.startTag(null, "lastSeen");
			    		serializer.text("" + _settings.lastEventTimestamp);
			    	serializer.endTag(null, "lastSeen");

			    	serializer.startTag(null, "disable");
			    		serializer.text("0"); //const
			    	serializer.endTag(null, "disable");

			    	serializer.startTag(null, "updateUserData");
			    		serializer.text("0"); //const
			    	serializer.endTag(null, "updateUserData");

			    	serializer.startTag(null, "syncDateTime");
			    		serializer.text("0"); //const
			    	serializer.endTag(null, "syncDateTime");

			    	serializer.startTag(null, "hardwareVersion");
			    		serializer.text("" + _settings.hardwareRevision);
			    	serializer.endTag(null, "hardwareVersion");

			    	serializer.startTag(null, "softwareVersion");
			    		serializer.text("" + _settings.softwareRevision);
			    	serializer.endTag(null, "softwareVersion");

			    	serializer.startTag(null, "manufacturerID");
			    		serializer.text("" + _settings.manufacturerId);
			    	serializer.endTag(null, "manufacturerID");

			    	serializer.startTag(null, "moduleNumber");
				    	serializer.text("" + _settings.modelNumber);
				    serializer.endTag(null, "moduleNumber");

			    	serializer.startTag(null, "batteryStatus");
			    		serializer.text("" + _settings.deviceSettings.getBatterieStatus());
			    	serializer.endTag(null, "batteryStatus");

			    	serializer.startTag(null, "weight");
				    	serializer.text("" + ((Device_PedometerSettings) _settings.deviceSettings).getWeight());
				    serializer.endTag(null, "weight");

				    serializer.startTag(null, "stepLength");
				    	serializer.text("" + ((Device_PedometerSettings) _settings.deviceSettings).getStepLength());
				    serializer.endTag(null, "stepLength");

				    serializer.startTag(null, "amPm");
				    	// Each boolean option is written as "1" or "0", which the reader maps back
				    	// because 1 is positive and 0 is not.
				    	if (((Device_PedometerSettings) _settings.deviceSettings).isTimeFormat() == true)
				    		serializer.text("1");
				    	else
				    		serializer.text("0");
				    	
				    serializer.endTag(null, "amPm");
				    
				    serializer.startTag(null, "beep");
				    	if (((Device_PedometerSettings) _settings.deviceSettings).isBeep() == true)
				    		serializer.text("1");
				    	else
				    		serializer.text("0");
				    serializer.endTag(null, "beep");

				    serializer.startTag(null, "unit");
				    	if (((Device_PedometerSettings) _settings.deviceSettings).isUnit() == true)
				    		serializer.text("1");
				    	else
				    		serializer.text("0");
				    serializer.endTag(null, "unit");

				    serializer.startTag(null, "sendDataInterval");
				    	if (((Device_PedometerSettings) _settings.deviceSettings).isDatDA() == true)
				    		serializer.text("1");
				    	else
				    		serializer.text("0");
				    serializer.endTag(null, "sendDataInterval");

				    serializer.startTag(null, "sendDataInstant");
				    	if (((Device_PedometerSettings) _settings.deviceSettings).isDatIA() == true)
				    		serializer.text("1");
				    	else
				    		serializer.text("0");
				    serializer.endTag(null, "sendDataInstant");

				    serializer.startTag(null, "heartbeat");
				    	if (((Device_PedometerSettings) _settings.deviceSettings).isHeartBeat() == true)
				    		serializer.text("1");
				    	else
				    		serializer.text("0");
				    serializer.endTag(null, "heartbeat");
				    
				serializer.endTag(null, "Device");
		    	
		    serializer.endTag(null, "Devices");
		    
		    
		    
		    serializer.endTag(null, "HMM_XmlConfigFile");

		    serializer.endDocument();
		    serializer.flush();
		    fileos.close();
		} catch (Exception e) {
			Log.e("Exception", "error occurred while creating xml file");
			return 1;
		} finally {
			// On success the stream was already closed in the try block, and a second close of a
			// FileOutputStream does nothing. If writing threw, this is where the stream gets
			// closed.
			if (fileos != null)
				try {
					fileos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}	

		return 0;
	}
	
	/**
	 * Creates a pedometer with new channel settings and the given serial, writes it to the file,
	 * and returns it whether or not save succeeded.
	 */
	public static Dev_Pedometer makeDefault(File file, long serialNum) {
		Dev_Pedometer device = new Dev_Pedometer(new Ant_ChannelSettings(), serialNum);
		
		save(file, device);
		
		return device;
	}
}
