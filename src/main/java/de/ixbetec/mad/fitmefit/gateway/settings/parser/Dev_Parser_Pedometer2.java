/*
 * Reads and writes the XML settings file of one pedometer. As a SAX handler, the constructor puts
 * a Dev_Pedometer2 into the inherited settings field. startElement and characters record parser
 * state in the inherited element and tempVal fields. endElement then turns each pedometer-specific
 * tag's text into a setter call on that profile's Device_PedometerSettings2. The static save
 * method writes a file with the same tag names: a fixed header, identity and version values, then
 * every pedometer setting. makeDefault builds a fresh profile and saves it straight away.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.parser;

import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Pedometer2;
import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_PedometerSettings2;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Each tag this handler matches is one that save writes, so a file saved here can be read back
 * into the same fields. Every tag is first passed to the base class through startElementBase and
 * endElementBase.
 */
public class Dev_Parser_Pedometer2 extends Dev_Parser_Base {
	
	/**
	 * endElement casts settings back to Dev_Pedometer2 and its deviceSettings to
	 * Device_PedometerSettings2, so a profile holding any other settings type fails with
	 * ClassCastException during parsing.
	 */
	public Dev_Parser_Pedometer2(Dev_Pedometer2 profile) {
		settings = profile;	
	}

	  @Override
	  public void startElement(String uri, String localName, String qName,
	   Attributes attributes) throws SAXException {
		 // Resetting the state to STARTELEMENT means an element with no text, such as <weight/>,
		 // never reaches the CONTENT branch in endElement, so the value already in the profile is
		 // kept.
		 element = Dev_Parser_Base.Element.STARTELEMENT;
		 startElementBase( uri, localName,  qName, attributes);
	  }
	  
	  @Override
	  public void characters(char ch[], int start, int length) throws SAXException {
		  // Each call replaces tempVal instead of appending to it, so only the text from the
		  // latest characters callback is used. Whitespace between tags also lands here and sets
		  // CONTENT.
		  tempVal = new String(ch, start, length);
		  element = Dev_Parser_Base.Element.CONTENT;
	  }

	  @Override
	  public void endElement(String uri, String localName, String qName)
	   throws SAXException {
		  
		  // endElement acts only if text arrived since the last start or end event. Switching to
		  // ENDELEMENT at once makes the closing tag of an enclosing element, such as Device, skip
		  // this branch unless whitespace text came before it. Even then its name matches none of
		  // the cases below.
		  if(element == Dev_Parser_Base.Element.CONTENT) {
			  element = Dev_Parser_Base.Element.ENDELEMENT;
			  endElementBase( uri, localName, qName);
			  
			  // Double.parseDouble reads the text save writes for weight, such as "70.0". Text it
			  // cannot parse sets the weight to 0.
			  if(qName.equalsIgnoreCase("weight")) {
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWeight(Double.parseDouble(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWeight(0d);}
			  } else if (qName.equalsIgnoreCase("stepLength")) {
				  // The int is narrowed to its low 8 bits, so "300" becomes 44 and "200" becomes
				  // -56. Integer.parseInt does not trim, so " 5" throws and sets the step length
				  // to 0.
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setStepLength((byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setStepLength((byte)0);}
			  } else if (qName.equalsIgnoreCase("amPm")) {
				  // Flags are compared after the byte cast, so "1" gives true, "128" becomes -128
				  // and gives false, and "256" becomes 0 and gives false. Unparsable text falls
				  // back to false.
				  try { if((byte)Integer.parseInt(tempVal) > 0) ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setTimeFormat(true); else ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setTimeFormat(false);} catch(NumberFormatException nfe) { ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setTimeFormat(false);}
			  } else if (qName.equalsIgnoreCase("beep")) {
				  try { if((byte)Integer.parseInt(tempVal) > 0) ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setBeep(true); else ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setBeep(false);} catch(NumberFormatException nfe) { ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setBeep(false);}
			  } else if (qName.equalsIgnoreCase("unit")) {
				  try { if((byte)Integer.parseInt(tempVal) > 0) ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setUnit(true); else ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setUnit(false);} catch(NumberFormatException nfe) { ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setUnit(false);}
			  } else if (qName.equalsIgnoreCase("sendDataInterval")) {
				  // Unlike most flags here, sendDataInterval falls back to true when the text is
				  // not an integer.
				  try { if((byte)Integer.parseInt(tempVal) > 0) ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setDatDA(true); else ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setDatDA(false);} catch(NumberFormatException nfe) { ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setDatDA(true);}
			  } else if (qName.equalsIgnoreCase("sendDataInstant")) {
				  try {if((byte)Integer.parseInt(tempVal) > 0) ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setDatIA(true); else ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setDatIA(false);} catch(NumberFormatException nfe) { ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setDatIA(false);}
			  } else if (qName.equalsIgnoreCase("heartbeat")) {
				  // heartbeat also falls back to true on unparsable text, while amPm, beep, unit
				  // and sendDataInstant fall back to false.
				  try {if((byte)Integer.parseInt(tempVal) > 0) ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setHeartBeat(true); else ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setHeartBeat(false);} catch(NumberFormatException nfe) { ((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setHeartBeat(true);}
			  } else if (qName.equalsIgnoreCase("window1")) {
				  // Tags window1 to window3 map to indices 0 to 2, the same indices save reads
				  // with getWindow.
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindow(0, (byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindow(0, (byte)0);}
			  } else if (qName.equalsIgnoreCase("window2")) {
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindow(1, (byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindow(1, (byte)0);}
			  } else if (qName.equalsIgnoreCase("window3")) {
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindow(2, (byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindow(2, (byte)0);}
			  } else if (qName.equalsIgnoreCase("window1Time")) {
				  // window1Time to window3Time fill indices 0 to 2 of the window times. Values are
				  // narrowed to a byte, and 0 is used on a parse failure.
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowTime(0, (byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowTime(0, (byte)0);}
			  } else if (qName.equalsIgnoreCase("window2Time")) {
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowTime(1, (byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowTime(1, (byte)0);}
			  } else if (qName.equalsIgnoreCase("window3Time")) {
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowTime(2, (byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowTime(2, (byte)0);}
			  } else if (qName.equalsIgnoreCase("window1Week")) {
				  // window1Week to window3Week fill indices 0 to 2 of the week values, with the
				  // same byte cast and 0 fallback.
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowWeek(0, (byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowWeek(0, (byte)0);}
			  } else if (qName.equalsIgnoreCase("window2Week")) {
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowWeek(1, (byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowWeek(1, (byte)0);}
			  } else if (qName.equalsIgnoreCase("window3Week")) {
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowWeek(2, (byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setWindowWeek(2, (byte)0);}
			  } else if (qName.equalsIgnoreCase("dailyTarget")) {
				  // dailyTarget is the only integer field kept at full int range, with no byte
				  // cast.
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setDailyTarget(Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setDailyTarget(0);}
			  } else if (qName.equalsIgnoreCase("beaconMode")) {
				  // beaconMode and beepMode are narrowed to a byte and default to 0 on unparsable
				  // text.
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setBeaconMode((byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setBeaconMode((byte)0);}
			  } else if (qName.equalsIgnoreCase("beepMode")) {
				  try {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setBeepMode((byte)Integer.parseInt(tempVal));} catch(NumberFormatException nfe) {((Device_PedometerSettings2)((Dev_Pedometer2) settings).deviceSettings).setBeepMode((byte)0);}
			  }
		   }
	  }
	  
	  // Writes the pedometer settings as an HMM config file; returns 0 on success, 1 on error.
	  public static int save(File path, Dev_Pedometer2 profile ) {

		    // The stream starts as null so the finally block can tell whether it was ever opened.
		    FileOutputStream fileos = null;
		    try {
		      // Opening fails when the path is a directory or its parent folder does not exist.
		      // save then returns 1 before any XML is written.
		      fileos = new FileOutputStream(path);
		    } catch (FileNotFoundException e) {
		      Log.e("FileNotFoundException", "can't create FileOutputStream");
		      return 1;
		    } 
		    XmlSerializer serializer = Xml.newSerializer();
		    try {
		      serializer.setOutput(fileos, "UTF-8");
		      // startDocument declares UTF-8 encoding and standalone="yes". The indent feature is
		      // set next, before the first tag, so the whole document is indented.
		      serializer.startDocument(null, Boolean.valueOf(true));
		      serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		      serializer.startTag(null, "HMM_XmlConfigFile");
		      serializer.attribute(null, "version", "1");
		      // version and packetNum are fixed at "1" in every file save writes.
		      serializer.attribute(null, "packetNum", "1");
		      
		      	serializer.startTag(null, "Devices");
		      		serializer.startTag(null, "Device");
	
					    serializer.startTag(null, "id");
					    // Like every getter in this method, this casts deviceSettings to
					    // Device_PedometerSettings2. Any other type throws, and the catch below
					    // turns that into a return value of 1.
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).id));
					    serializer.endTag(null, "id");

					    serializer.startTag(null, "serialNumber");
					    // The serial number is written in its HMM_api-encoded form, not as the
					    // profile's raw value.
					    serializer.text(String.valueOf(HMM_api.HMM_serialEncodePM(profile.serialNumber)));
					    serializer.endTag(null, "serialNumber");
					    
					    
					    serializer.startTag(null, "deviceType");
					    // deviceType is the constant "101" for every file this class writes.
					    serializer.text("101");
					    serializer.endTag(null, "deviceType");
					    
					    serializer.startTag(null, "deviceID");
					    // deviceID is not stored on the profile. It is derived again on each save
					    // from the same encoded serial written above.
					    serializer.text(String.valueOf(Utils.unsignedToShort(Utils.getDevIdFromSerial(HMM_api.HMM_serialEncodePM(profile.serialNumber)))));
					    serializer.endTag(null, "deviceID");
					    
					    serializer.startTag(null, "lastSeen");
					    serializer.text(String.valueOf(profile.lastEventTimestamp));
					    serializer.endTag(null, "lastSeen");
					    
					    serializer.startTag(null, "disable");
					    // disable, updateUserData and syncDateTime are always written as "0",
					    // whatever the profile holds.
					    serializer.text("0");
					    serializer.endTag(null, "disable");
					    
					    serializer.startTag(null, "updateUserData");
					    serializer.text("0");
					    serializer.endTag(null, "updateUserData");
					    
					    serializer.startTag(null, "syncDateTime");
					    serializer.text("0");
					    serializer.endTag(null, "syncDateTime");
					    
					    serializer.startTag(null, "hardwareVersion");
					    // The hardware and software revisions, and the manufacturer and model
					    // values below, pass through Utils conversions before becoming text.
					    serializer.text(String.valueOf(Utils.unsignedToBytes(profile.hardwareRevision)));
					    serializer.endTag(null, "hardwareVersion");
					    
					    serializer.startTag(null, "softwareVersion");
					    serializer.text(String.valueOf(Utils.unsignedToBytes(profile.softwareRevision)));
					    serializer.endTag(null, "softwareVersion");
					    
					    serializer.startTag(null, "manufacturerID");
					    serializer.text(String.valueOf(Utils.unsignedToShort(profile.manufacturerId)));
					    serializer.endTag(null, "manufacturerID");
					    
					    serializer.startTag(null, "moduleNumber");
					    serializer.text(String.valueOf(Utils.unsignedToShort(profile.modelNumber)));
					    serializer.endTag(null, "moduleNumber");
					    
					    serializer.startTag(null, "batteryStatus");
					    // The battery status comes from the base settings type without a cast.
					    serializer.text(String.valueOf(profile.deviceSettings.getBatterieStatus()));
					    serializer.endTag(null, "batteryStatus");
					    
					    serializer.startTag(null, "weight");
					    // String.valueOf on the weight produces text such as "70.0", which the
					    // weight branch of endElement parses back.
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getWeight()));
					    serializer.endTag(null, "weight");
					    					    
					    serializer.startTag(null, "stepLength");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getStepLength()));
					    serializer.endTag(null, "stepLength");

					    serializer.startTag(null, "amPm");
					    // Booleans are written as "1" or "0". endElement reads them back as true
					    // only for a value greater than 0.
					    if(((Device_PedometerSettings2)profile.deviceSettings).isTimeFormat()) serializer.text("1"); else serializer.text("0");
					    serializer.endTag(null, "amPm");

					    serializer.startTag(null, "beep");
					    if(((Device_PedometerSettings2)profile.deviceSettings).isBeep()) serializer.text("1"); else serializer.text("0");
					    serializer.endTag(null, "beep");

					    serializer.startTag(null, "unit");
					    if(((Device_PedometerSettings2)profile.deviceSettings).isUnit()) serializer.text("1"); else serializer.text("0");
					    serializer.endTag(null, "unit");

					    serializer.startTag(null, "sendDataInterval");
					    if(((Device_PedometerSettings2)profile.deviceSettings).isDatDA()) serializer.text("1"); else serializer.text("0");
					    serializer.endTag(null, "sendDataInterval");

					    serializer.startTag(null, "sendDataInstant");
					    if(((Device_PedometerSettings2)profile.deviceSettings).isDatIA()) serializer.text("1"); else serializer.text("0");
					    serializer.endTag(null, "sendDataInstant");
					    
					    serializer.startTag(null, "heartbeat");
					    if(((Device_PedometerSettings2)profile.deviceSettings).isHeartBeat()) serializer.text("1"); else serializer.text("0");
					    serializer.endTag(null, "heartbeat");

					    serializer.startTag(null, "window1");
					    // Indices 0 to 2 are written as window1 to window3, the same mapping
					    // endElement uses when reading.
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getWindow(0)));
					    serializer.endTag(null, "window1");
					    					    
					    serializer.startTag(null, "window2");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getWindow(1)));
					    serializer.endTag(null, "window2");
					    					    
					    serializer.startTag(null, "window3");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getWindow(2)));
					    serializer.endTag(null, "window3");

					    serializer.startTag(null, "window1Time");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getWindowTime(0)));
					    serializer.endTag(null, "window1Time");
					    					    
					    serializer.startTag(null, "window2Time");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getWindowTime(1)));
					    serializer.endTag(null, "window2Time");
					    					    
					    serializer.startTag(null, "window3Time");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getWindowTime(2)));
					    serializer.endTag(null, "window3Time");
					    

					    serializer.startTag(null, "window1Week");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getWindowWeek(0)));
					    serializer.endTag(null, "window1Week");
					    					    
					    serializer.startTag(null, "window2Week");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getWindowWeek(1)));
					    serializer.endTag(null, "window2Week");
					    					    
					    serializer.startTag(null, "window3Week");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getWindowWeek(2)));
					    serializer.endTag(null, "window3Week");
					    
					    serializer.startTag(null, "dailyTarget");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getDailyTarget()));
					    serializer.endTag(null, "dailyTarget");
					    					    
					    serializer.startTag(null, "beaconMode");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getBeaconMode()));
					    serializer.endTag(null, "beaconMode");
					    					    
					    serializer.startTag(null, "beepMode");
					    serializer.text(String.valueOf(((Device_PedometerSettings2)profile.deviceSettings).getBeepMode()));
					    serializer.endTag(null, "beepMode");
					    
					    	// Tags close in the reverse order they were opened, innermost first,
					    	// which endDocument needs to produce a well-formed file.
					    	serializer.endTag(null, "Device");
				    serializer.endTag(null, "Devices");
		      serializer.endTag(null, "HMM_XmlConfigFile");
		      serializer.endDocument();
		      // Flushing before close makes sure buffered serializer output reaches the file.
		      serializer.flush();
		      // The stream is closed here and again in finally. Closing an already closed
		      // FileOutputStream has no effect.
		      fileos.close();
		    } catch (Exception e) {
		    	Log.e("Exception","error occurred while creating xml file");
		    	return 1;
		    } finally {
				// finally runs on both the success path and the error path, so the stream is
				// released either way.
				if (fileos != null)
					try {
						fileos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		    // 0 means the whole document was written and the stream was closed.
		    return 0;
		  }
	  /**
	   * The profile gets new default channel settings and the given serial. save's result is
	   * ignored, so the profile is returned even if the file could not be written.
	   */
	  public static Dev_Pedometer2 makeDefault(File file, long serial) {
		
		Dev_Pedometer2 profile = new Dev_Pedometer2(new Ant_ChannelSettings(),serial);
		
		save(file, profile);
		return profile;
	}
}
