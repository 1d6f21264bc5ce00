/*
 * Reads and writes the settings of one weight scale as XML. As a SAX handler, startElement,
 * characters and endElement move a state through STARTELEMENT, CONTENT and ENDELEMENT. Each
 * closing tag that followed text is matched by name to a field of the scale's
 * Device_WeightScaleSettings, including nine per-user profiles. save writes the same tag names
 * back, with booleans as "1" or "0", so a file it writes can be read by this handler. makeDefault
 * builds a fresh scale and saves it at once.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.parser;

import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.devices.Dev_WeightScale;
import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.dto.User_Profile;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_WeightScaleSettings;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class Dev_Parser_WeightScale extends Dev_Parser_Base {

	/**
	 * endElement casts settings back to Dev_WeightScale, so the caller keeps this object and reads
	 * the parsed values from it once parsing ends.
	 */
	public Dev_Parser_WeightScale(Dev_WeightScale _settings) {
		settings = _settings;
	}

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// An element with no text between its tags ends while the state is still STARTELEMENT, so
		// endElement skips it and the field keeps its earlier value.
		element = Dev_Parser_Base.Element.STARTELEMENT;
		startElementBase(uri, localName, qName, attributes);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		// Only the text of the latest call is kept, and the state becomes CONTENT so the next
		// endElement knows that text was seen.
		tempVal = new String(ch, start, length);
		element = Dev_Parser_Base.Element.CONTENT;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Only an end tag that follows text is handled, and the state then moves to ENDELEMENT. A
		// parent's closing tag that comes straight after a child's is skipped, while whitespace
		// between tags sets CONTENT again.
		if (element == Dev_Parser_Base.Element.CONTENT) {
			element = Dev_Parser_Base.Element.ENDELEMENT;
			endElementBase(uri, localName, qName);

			if (qName.equalsIgnoreCase("heartbeat")) {
				try {
					// The parsed int is cut to a byte before the test: "1" gives true, "0" or "-3"
					// false, "200" wraps to -56 and "256" to 0, both false. Text that is not an
					// integer, such as "" or " 1", turns heartbeat on, while the other flags below
					// fall back to false.
					if ((byte) Integer.parseInt(tempVal) > 0) {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).heartBeat = true;
					} else {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).heartBeat = false;
					}
				} catch (NumberFormatException e) {
					((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).heartBeat = true;
				}
			} else if (qName.equalsIgnoreCase("beep1")) {
				try {
					if ((byte) Integer.parseInt(tempVal) > 0) {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).beepWeigthStabilize = true;
					} else {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).beepWeigthStabilize = false;
					}
				} catch (NumberFormatException e) {
					((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).beepWeigthStabilize = false;
				}
			} else if (qName.equalsIgnoreCase("beep2")) {
				try {
					if ((byte) Integer.parseInt(tempVal) > 0) {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).beepTransmission = true;
					} else {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).beepTransmission = false;
					}
				} catch (NumberFormatException e) {
					((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).beepTransmission = false;
				}
			} else if (qName.equalsIgnoreCase("beep3")) {
				try {
					if ((byte) Integer.parseInt(tempVal) > 0) {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).beepNoTransmission = true;
					} else {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).beepNoTransmission = false;
					}
				} catch (NumberFormatException e) {
					((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).beepNoTransmission = false;
				}
			} else if (qName.equalsIgnoreCase("unit")) {
				try {
					// The unit goes through setUnit rather than a field, with the same byte test
					// and false for text that is not a number.
					if ((byte) Integer.parseInt(tempVal) > 0) {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).setUnit(true);
                    } else {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).setUnit(false);
					}
				} catch (NumberFormatException e) {
					((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).setUnit(false);
                }

			}
			// This loop runs after the chain above for every handled tag, and names like user3Age
			// never equal the fixed tags, so at most one branch fires. userProfiles needs at least
			// nine entries, since user8 tags index slot 8.
			for (int i = 0; i < 9; i++) {
				if (qName.equalsIgnoreCase("user" + i + "Id")) {
					try {
						if ((byte) Integer.parseInt(tempVal) > 0) {
							((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).userProfiles[i].enable = true;
						} else {
							((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).userProfiles[i].enable = false;
						}
					} catch (NumberFormatException e) {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).userProfiles[i].enable = false;
					}
				} else if (qName.equalsIgnoreCase("user" + i + "Height")) {
					// Height is kept as a signed byte, so values above 127 wrap: 180 becomes -76
					// and 300 becomes 44. The fallback 180 is likewise held as -76.
					try {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).userProfiles[i].height = (byte) Integer.parseInt(tempVal);
					} catch (NumberFormatException e) {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).userProfiles[i].height = (byte) 180;
					}
				} else if (qName.equalsIgnoreCase("user" + i + "Gender")) {
					// Text that is not a number gives gender 0. Gender is a raw byte, so "200" is
					// stored and later written as -56.
					try {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).userProfiles[i].gender = (byte) Integer.parseInt(tempVal);
					} catch (NumberFormatException e) {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).userProfiles[i].gender = (byte) 0;
					}
				} else if (qName.equalsIgnoreCase("user" + i + "Age")) {
					// Age uses the same byte cast, with 25 as the fallback for text that is not a
					// number.
					try {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).userProfiles[i].age = (byte) Integer.parseInt(tempVal);
					} catch (NumberFormatException e) {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).userProfiles[i].age = (byte) 25;
					}
				} else if (qName.equalsIgnoreCase("user" + i + "ActivityIndex")) {
					// The activity index falls back to 1 when the text is not a number.
					try {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).userProfiles[i].activityIdx = (byte) Integer.parseInt(tempVal);
					} catch (NumberFormatException e) {
						((Device_WeightScaleSettings) ((Dev_WeightScale) settings).deviceSettings).userProfiles[i].activityIdx = (byte) 1;
					}
				}
			}
		}
	}

	/**
	 * Returns 0 when the whole document was written and closed, and 1 when the file can't be
	 * opened or any serializer call throws. The stream is not opened for appending, so an existing
	 * file is emptied at once, even if writing fails later.
	 */
	static public int save(File _path, Dev_WeightScale _settings) {

		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(_path);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream");
			return 1;
		}

		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fileos, "UTF-8");
			// The indent feature is set after the declaration is written, so it affects only the
			// tags that follow.
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "HMM_XmlConfigFile");

			// version and packetNum are fixed at "1" rather than taken from the settings object.
			serializer.attribute(null, "version", "1");
			serializer.attribute(null, "packetNum", "1");

			serializer.startTag(null, "Devices");

			serializer.startTag(null, "Device");

			serializer.startTag(null, "id");
			serializer.text(String.valueOf(((Device_WeightScaleSettings) _settings.deviceSettings).id));
			serializer.endTag(null, "id");

			serializer.startTag(null, "serialNumber");
			serializer.text(String.valueOf(_settings.serialNumber));
			serializer.endTag(null, "serialNumber");

			serializer.startTag(null, "deviceType");
			// Every scale gets the constant 119 as its device type, whatever its settings hold.
			serializer.text("119");
			serializer.endTag(null, "deviceType");

			serializer.startTag(null, "deviceID");
			serializer.text(String.valueOf(Utils.getDevIdFromSerial(_settings.serialNumber)));
			serializer.endTag(null, "deviceID");

			serializer.startTag(null, "lastSeen");
			serializer.text(String.valueOf(_settings.lastEventTimestamp));
			serializer.endTag(null, "lastSeen");

			// disable, updateUserData and syncDateTime are always written as "0", and no settings
			// field feeds them.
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
			serializer.text(String.valueOf(_settings.hardwareRevision));
			serializer.endTag(null, "hardwareVersion");

			serializer.startTag(null, "softwareVersion");
			serializer.text(String.valueOf(_settings.softwareRevision));
			serializer.endTag(null, "softwareVersion");

			serializer.startTag(null, "manufacturerID");
			serializer.text(String.valueOf(_settings.manufacturerId));
			serializer.endTag(null, "manufacturerID");

			serializer.startTag(null, "moduleNumber");
			serializer.text(String.valueOf(_settings.modelNumber));
			serializer.endTag(null, "moduleNumber");

			serializer.startTag(null, "batteryStatus");
			serializer.text(String.valueOf(_settings.deviceSettings.getBatterieStatus()));
			serializer.endTag(null, "batteryStatus");

			// Flags are written as "1" or "0", which the parser maps back to true and false
			// through its greater-than-zero byte test.
			serializer.startTag(null, "beep1");
			if (((Device_WeightScaleSettings) _settings.deviceSettings).beepWeigthStabilize) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag(null, "beep1");

			serializer.startTag(null, "beep2");
			if (((Device_WeightScaleSettings) _settings.deviceSettings).beepTransmission) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag(null, "beep2");

			serializer.startTag(null, "beep3");
			if (((Device_WeightScaleSettings) _settings.deviceSettings).beepNoTransmission) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag(null, "beep3");

			serializer.startTag(null, "unit");
			if (((Device_WeightScaleSettings) _settings.deviceSettings).isUnit()) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag(null, "unit");

			serializer.startTag(null, "heartbeat");
			if (((Device_WeightScaleSettings) _settings.deviceSettings).heartBeat) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag(null, "heartbeat");

			// All nine profiles are written in index order, and each slot 0 to 8 of userProfiles
			// must be non-null, since its fields are read with no check.
			for (int i = 0; i < 9; i++) {
				User_Profile deviceSettings = ((Device_WeightScaleSettings) _settings.deviceSettings).userProfiles[i];
				serializer.startTag(null, "user" + i + "Id");
				if (deviceSettings.enable) {
					serializer.text("1");
				} else {
					serializer.text("0");
				}
				serializer.endTag(null, "user" + i + "Id");

				serializer.startTag(null, "user" + i + "Height");
				// Height and age pass through Utils.unsignedToBytes before writing, while gender
				// and activity index are written as raw signed bytes.
				serializer.text(String.valueOf(Utils.unsignedToBytes(deviceSettings.height)));
				serializer.endTag(null, "user" + i + "Height");

				serializer.startTag(null, "user" + i + "Gender");
				serializer.text(String.valueOf(deviceSettings.gender));
				serializer.endTag(null, "user" + i + "Gender");

				serializer.startTag(null, "user" + i + "Age");
				serializer.text(String.valueOf(Utils.unsignedToBytes(deviceSettings.age)));
				serializer.endTag(null, "user" + i + "Age");

				serializer.startTag(null, "user" + i + "ActivityIndex");
				serializer.text(String.valueOf(deviceSettings.activityIdx));
				serializer.endTag(null, "user" + i + "ActivityIndex");
			}

			serializer.endTag(null, "Device");

			serializer.endTag(null, "Devices");

			serializer.endTag(null, "HMM_XmlConfigFile");

			serializer.endDocument();
			serializer.flush();
			fileos.close();
		} catch (Exception e) {
			// the stream is closed on this path too
			try { fileos.close(); } catch (java.io.IOException e1) { }
			Log.e("Exception", "error occurred while creating xml file");
			// Any failure after the stream was opened returns 1, the same code as a failed open,
			// and the file may already hold part of the document.
			return 1;
		}
		return 0;
	}
	/**
	 * The save result is not checked, so the new scale is returned even when the file could not be
	 * written.
	 */
	public static Dev_WeightScale makeDefault(File file, long deviceSerial) {
		Dev_WeightScale result = new Dev_WeightScale(new Ant_ChannelSettings(), deviceSerial);
		Dev_Parser_WeightScale.save(file, result);
		return result;
	}
}
