/*
 * Shared base for the settings SAX handlers. It holds the settings object that a subclass creates
 * and a status code that getResult checks, and it reads the version and packetNum attributes of
 * the root element.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.parser;

import de.ixbetec.mad.fitmefit.gateway.settings.dto.Settings_Base;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class Settings_Parser_Base extends DefaultHandler {

	public static final int PARSER_NO_ERROR = 0;
	public static final int PARSER_ERROR = 1;

	Settings_Base settings;
	int status = PARSER_NO_ERROR;

	public Settings_Base getResult() {
		return status == PARSER_NO_ERROR ? settings : null;
	}

	protected void startElementBase(String uri, String localName,
			String qName, Attributes attributes) {
		if (qName.equalsIgnoreCase("HMM_XmlConfigFile")) {
			try {
				// A missing attribute gives null from getValue, and parseInt(null) throws
				// NumberFormatException, so version and packetNum fall back to 0.
				settings.version = Integer.parseInt(attributes.getValue("version"));
			} catch (NumberFormatException e) {
				settings.version = 0;
			}
			try {
				settings.packetNum = Integer.parseInt(attributes.getValue("packetNum"));
			} catch (NumberFormatException e) {
				settings.packetNum = 0;
			}

		}
	}
}
