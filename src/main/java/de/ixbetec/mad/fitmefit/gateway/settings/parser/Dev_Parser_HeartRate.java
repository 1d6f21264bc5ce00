/*
 * Reads and writes one heart rate device's stored settings as an XML config file. While parsing,
 * the SAX callbacks track their state in the inherited element and tempVal fields. They hand start
 * tags and content-bearing end tags to the base class handlers, which fill the device given to the
 * constructor. The static save writes the device under an HMM_XmlConfigFile root with one
 * Devices/Device block, and makeDefault creates a new device and saves it.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.parser;

import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Heartrate;
import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Class to store and read HeartRate Device Settings to/from an file
 * 
 */
public class Dev_Parser_HeartRate extends Dev_Parser_Base {
	
	public Dev_Parser_HeartRate(Dev_Heartrate _settings) {
		this.settings = _settings;
	}
	
	/**
	 * Records that a tag has opened, so its end tag is skipped unless characters runs in between,
	 * then lets the base class handle the tag.
	 */
	@Override
	public void startElement(String uri, String localName, 
   			 String qName, Attributes attributes) throws SAXException {
		
		element = Element.STARTELEMENT;
		
		startElementBase(uri, localName, qName, attributes);
	}
	
	/**
	 * Replaces tempVal with this text chunk and marks content as seen, so the next end tag will be
	 * handled.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		tempVal = new String(ch,start,length);
		element = Element.CONTENT;
	}

	/**
	 * Passes an end tag to the base only if characters ran since the last start tag or handled end
	 * tag, so an empty <id></id> is skipped. Setting ENDELEMENT means an enclosing end tag that
	 * follows directly is skipped too.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		//only handle tags that had content
		if (element == Element.CONTENT) {
			element = Element.ENDELEMENT;
			endElementBase(uri, localName, qName);
		}		
	}
	
	/**
	 * Returns 0 after writing indented UTF-8 XML over the file. Returns 1 if the file cannot be
	 * opened or any exception occurs while writing.
	 */
	public static int save(File _path, Dev_Heartrate _settings) {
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
		    	serializer.attribute(null, "version", "1");
		    	serializer.attribute(null, "packetNum", "1");

		    	serializer.startTag(null, "Devices"); //content

		    	serializer.startTag(null, "Device"); //content
		    	//general information
		    	//<idx>data</idx>
		    	serializer.startTag(null, "id");
		    		serializer.text("" + _settings.deviceSettings.id);
		    	serializer.endTag(null, "id");
		    	
		    	serializer.startTag(null, "serialNumber");
			    	// The serial is written after HMM_serialEncodeHR, and deviceID below is
			    	// derived from that encoded value, not the raw serial.
			    	serializer.text("" + HMM_api.HMM_serialEncodeHR(_settings.serialNumber));
			    serializer.endTag(null, "serialNumber");

		    	serializer.startTag(null, "deviceType");
		    		serializer.text("120"); //const
		    	serializer.endTag(null, "deviceType");

		    	serializer.startTag(null, "deviceID");
		    		serializer.text("" + Utils.unsignedToShort(Utils.getDevIdFromSerial(HMM_api.HMM_serialEncodeHR(_settings.serialNumber)))); //calculate out of serial!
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
		    		// Revisions, manufacturer and model numbers pass through the Utils unsigned
		    		// conversions before being written.
		    		serializer.text("" + Utils.unsignedToBytes(_settings.hardwareRevision));
		    	serializer.endTag(null, "hardwareVersion");

		    	serializer.startTag(null, "softwareVersion");
		    		serializer.text("" + Utils.unsignedToBytes(_settings.softwareRevision));
		    	serializer.endTag(null, "softwareVersion");

		    	serializer.startTag(null, "manufacturerID");
		    		serializer.text("" + Utils.unsignedToShort(_settings.manufacturerId));
		    	serializer.endTag(null, "manufacturerID");

		    	serializer.startTag(null, "moduleNumber");
		    		serializer.text("" + Utils.unsignedToShort(_settings.modelNumber));
		    	serializer.endTag(null, "moduleNumber");

		    	serializer.startTag(null, "batteryStatus");
		    		serializer.text("" + _settings.deviceSettings.getBatterieStatus());
		    	serializer.endTag(null, "batteryStatus");
		    	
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
			// On success the stream was already closed above, and closing a FileOutputStream again
			// does nothing. If writing failed, this is where the stream gets closed.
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
	 * Returns the new device whether or not save managed to write the file.
	 */
	public static Dev_Heartrate makeDefault(File file, long serialNum) {
		Dev_Heartrate device = new Dev_Heartrate(new Ant_ChannelSettings(), serialNum);
		
		save(file, device);
		
		return device;
	}
}
