/*
 * Reads and writes the app's server settings as XML. As a SAX handler it fills a new Settings_App:
 * startElement clears the text buffer, characters appends to it, and endElement stores the buffer
 * in the field named by the closing tag. Ports and numbers are parsed with fixed fallbacks. save
 * writes these settings back, except configSendInterval, under an Application element together
 * with the device IMEI, which it fetches first.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.parser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Settings_App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class Settings_Parser_App extends Settings_Parser_Base {

	// Konstruktor
	public Settings_Parser_App() {
		// Fields whose tags are missing from the file keep the values the Settings_App constructor
		// gives them.
		settings = new Settings_App();
	}

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		startElementBase(uri, localName, qName, attributes);
		tempVal = "";
	}

	private String tempVal;

	/**
	 * The text may come in several chunks: each is added to tempVal.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		tempVal += new String(ch, start, length);
	}

	/**
	 * tempVal is reset at each start tag, so an empty element gives "".
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Tag names match regardless of case, so DATASERVER also fills dataServer. Text is stored
		// untrimmed, so spaces around a host name become part of the value.
		if (qName.equalsIgnoreCase("dataServer")) {
			((Settings_App) settings).dataServer = tempVal;
		} else if (qName.equalsIgnoreCase("dataServerPort")) {
			// An empty or non-numeric port, such as "" or " 8080", makes parseInt throw and falls
			// back to 80. Numbers of any size that parseInt accepts are kept as they are.
			try {
				((Settings_App) settings).dataServerPort = Integer.parseInt(tempVal);
			} catch (NumberFormatException e) {
				((Settings_App) settings).dataServerPort = 80;
			}
		} else if (qName.equalsIgnoreCase("dataUrl")) {
			((Settings_App) settings).dataUrl = tempVal;
		} else if (qName.equalsIgnoreCase("configServer")) {
			((Settings_App) settings).configServer = tempVal;
		} else if (qName.equalsIgnoreCase("configServerPort")) {
			try {
				((Settings_App) settings).configServerPort = Integer.parseInt(tempVal);
			} catch (NumberFormatException e) {
				((Settings_App) settings).configServerPort = 80;
			}
		} else if (qName.equalsIgnoreCase("configURL")) {
			((Settings_App) settings).configURL = tempVal;
		} else if (qName.equalsIgnoreCase("configSendInterval")) {
			// The interval, dst and homecity fall back to 0 when their text is not a number.
			try {
				((Settings_App) settings).configSendInterval = Integer.parseInt(tempVal);
			} catch (NumberFormatException e) {
				((Settings_App) settings).configSendInterval = 0;
			}
		}else if (qName.equalsIgnoreCase("dst")) {
				try {
					((Settings_App) settings).dst = Integer.parseInt(tempVal);
				} catch (NumberFormatException e) {
					((Settings_App) settings).dst = 0;
				}
			}else if (qName.equalsIgnoreCase("homecity")) {
				try {
					((Settings_App) settings).homecity = Integer.parseInt(tempVal);
				} catch (NumberFormatException e) {
					((Settings_App) settings).homecity = 0;
				}
		}else if (qName.equalsIgnoreCase("configURL")) {
			((Settings_App) settings).configURL = tempVal;
		}
	}

	/**
	 * Returns PARSER_NO_ERROR after a full write, and PARSER_ERROR when there is no IMEI, the file
	 * can't be opened, or a serializer call throws.
	 */
	static public int save(Context context, File _path, Settings_App _settings) {

		// With no IMEI this returns before the file is opened, so the saved file stays whole.
		String imei = HMM_Global_Settings.getIMEI(context);
		if (imei == null) {
			return PARSER_ERROR;
		}
		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(_path);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream");
			return PARSER_ERROR;
		}

		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "HMM_XmlConfigFile");

			// version and packetNum are written as "1", whatever the parsed settings held.
			serializer.attribute(null, "version", "1");
			serializer.attribute(null, "packetNum", "1");
			serializer.startTag(null, "Applications");
			
			serializer.startTag(null, "Application");
			serializer.startTag(null, "IMEI");
			serializer.text(imei);
			serializer.endTag(null, "IMEI");

			serializer.startTag(null, "dataServer");
			serializer.text(_settings.dataServer);
			serializer.endTag(null, "dataServer");

			serializer.startTag(null, "dataServerPort");
			serializer.text(String.valueOf(_settings.dataServerPort));
			serializer.endTag(null, "dataServerPort");

			serializer.startTag(null, "dataUrl");
			serializer.text(_settings.dataUrl);
			serializer.endTag(null, "dataUrl");
			
			serializer.startTag(null, "configServer");
			serializer.text(_settings.configServer);
			serializer.endTag(null, "configServer");

			serializer.startTag(null, "configServerPort");
			serializer.text(String.valueOf(_settings.configServerPort));
			serializer.endTag(null, "configServerPort");

			serializer.startTag(null, "configURL");
			serializer.text(_settings.configURL);
			serializer.endTag(null, "configURL");
			
			// The parser matches by tag name, so the order here does not matter.
			// configSendInterval is read but not written, so after a save and reload it keeps the
			// Settings_App default.
			serializer.startTag(null, "homecity");
			serializer.text(String.valueOf(_settings.homecity));
			serializer.endTag(null, "homecity");
			
			serializer.startTag(null, "dst");
			serializer.text(String.valueOf(_settings.dst));
			serializer.endTag(null, "dst");

			serializer.endTag(null, "Application");

			serializer.endTag(null, "Applications");
			serializer.endTag(null, "HMM_XmlConfigFile");

			serializer.endDocument();
			serializer.flush();
			fileos.close();
		} catch (Exception e) {
			Log.e("Exception", "error occurred while creating xml file");
			// The file was emptied when it was opened, so on this path it may hold only part of
			// the document.
			return PARSER_ERROR;
		}
		return PARSER_NO_ERROR;
	}

}
