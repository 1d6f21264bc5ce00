/*
 * Decides whether a file holds usable device XML. Cheap text checks for the Devices, Device and
 * serialNumber tags come first, then a full SAX parse with Dev_Parser_Base. True comes back only
 * when both pass; a SAX, I/O or parser setup error is logged and gives false.
 */
package de.ixbetec.mad.fitmefit.gateway.utils;

import android.util.Log;

import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_Base;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class HMM_Xml_Helper {
	
	public static boolean isValidDeviceXML(File file) {

		boolean valid = false;
		SAXParserFactory spf;
		SAXParser sp;

		// readFile returns "" for a missing file, so the tag checks below fail and false is
		// returned.
		String content = HMM_FileManager.readFile(file);

		try {
			// An opening serialNumber tag followed directly by '<', or by one space and '<', as in
			// an empty element, fails the check without parsing.
			if (content.contains("<Devices>") && content.contains("<Device>")
					&& content.contains("<serialNumber>")
					&& !content.contains("<serialNumber><")
					&& !content.contains("<serialNumber> <")) {

				spf = SAXParserFactory.newInstance();
				// keep external entities out where the parser allows it
				try {
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				sp = spf.newSAXParser();

				Dev_Parser_Base handler = new Dev_Parser_Base();

				sp.parse(file, handler);

				// Only reached after a parse without exceptions; when parsing fails, destroy is
				// skipped.
				handler.destroy();

				valid = true;
			}

		} catch (SAXException e) {
			// Appending "" turns a null message into the text "null" before it is logged.
			Log.e(HMM_Xml_Helper.class.getName(), e.getMessage() + "");
		} catch (IOException e) {
			Log.e(HMM_Xml_Helper.class.getName(), e.getMessage() + "");
		} catch (ParserConfigurationException e) {
			Log.e(HMM_Xml_Helper.class.getName(), e.getMessage() + "");
		}
		
		return valid;
	}

}
