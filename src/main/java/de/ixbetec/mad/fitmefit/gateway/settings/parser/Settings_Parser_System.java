/*
 * Reads and writes the system settings, battery status and product name, as XML. The SAX handler
 * stores the text of each batteryStatus and productName closing tag in a new Settings_System. save
 * writes them back together with the root's version and packetNum from the settings and the device
 * IMEI, which it must get before it opens the file.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.parser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Settings_System;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class Settings_Parser_System extends Settings_Parser_Base {

	// Konstruktor
	public Settings_Parser_System() {
		settings = new Settings_System();
	}

	// Event Handlers
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		startElementBase(uri, localName, qName, attributes);
	}

	/**
	 * Each characters call overwrites tempVal, and start tags never clear it, so an element with
	 * no text takes whatever text was seen last, such as the whitespace after the previous tag.
	 */
	private String tempVal;

	public void characters(char[] ch, int start, int length) throws SAXException {
		tempVal = new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Empty or non-numeric battery text falls back to 0.
		if (qName.equalsIgnoreCase("batteryStatus")) {
			try {
				((Settings_System) settings).batteryStatus = Integer.parseInt(tempVal);
			} catch (NumberFormatException e) {
				((Settings_System) settings).batteryStatus = 0;
			}
		}

		if (qName.equalsIgnoreCase("productName")) {
			((Settings_System) settings).productName = tempVal;
		}
	}

	/**
	 * Returns PARSER_NO_ERROR after a full write, and PARSER_ERROR when the IMEI is missing, the
	 * file can't be opened or writing throws.
	 */
	static public int save(Context context, File _path, Settings_System _settings) {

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

			// Unlike the app file, version and packetNum come from the settings, so the values
			// read by startElementBase are written back unchanged.
			serializer.attribute(null, "version", String.valueOf(_settings.version));
			serializer.attribute(null, "packetNum", String.valueOf(_settings.packetNum));
			serializer.startTag(null, "Systems");
			
			serializer.startTag(null, "System");
			serializer.startTag(null, "IMEI");
			serializer.text(imei);
			serializer.endTag(null, "IMEI");

			serializer.startTag(null, "batteryStatus");
			serializer.text(String.valueOf(_settings.batteryStatus));
			serializer.endTag(null, "batteryStatus");
			
			serializer.startTag(null, "productName");
			// String.valueOf turns a null productName into the text "null", which a later parse
			// reads back as the string "null".
			serializer.text(String.valueOf(_settings.productName));
			serializer.endTag(null, "productName");

			serializer.endTag(null, "System");
			
			serializer.endTag(null, "Systems");
			serializer.endTag(null, "HMM_XmlConfigFile");

			serializer.endDocument();
			serializer.flush();
			fileos.close();
		} catch (Exception e) {
			Log.e("Exception", "error occurred while creating xml file");
			return PARSER_ERROR;
		}
		return PARSER_NO_ERROR;
	}

}
