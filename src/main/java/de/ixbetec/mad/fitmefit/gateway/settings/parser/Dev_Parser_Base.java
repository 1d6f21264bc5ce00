/*
 * Holds the shared SAX callback state and the tag handling common to every device settings parser.
 * Subclasses point settings at the device object to fill, store element text in tempVal, and call
 * endElementBase from their endElement so the common tags are applied before their own. getResult
 * then hands the filled object over and clears the field, after which endElementBase does nothing.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.parser;

import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Base;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class Dev_Parser_Base extends DefaultHandler {

	/**
	 * Tracks the last SAX event. Subclasses set CONTENT in characters and act in endElement only
	 * when it is CONTENT, so elements without text are skipped.
	 */
	public Element element = Element.STARTELEMENT;

	public enum Element {
		STARTELEMENT, CONTENT, ENDELEMENT
	}

	public static final int PARSER_NO_ERROR = 0;
	public static final int PARSER_ERROR = 1;

	Dev_Base settings = null;

	protected String tempVal;

	public Dev_Parser_Base() {
	}

	public void destroy() {
		settings = null;
		tempVal = null;
	}




	public void startElementBase(String uri, String localName, String qName,
			Attributes attributes) {

	}

	/**
	 * Call after parsing ends; the reference is cleared so this parser no longer writes into the
	 * returned object.
	 */
	public Dev_Base getResult() {
		Dev_Base ret_setting = settings;
		this.settings = null;
		return ret_setting;
	}

	public void endElementBase(String uri, String localName, String qName) {
		if (settings == null) {
		} else {

			// Numeric tags that fail to parse, including a null tempVal, fall back to 0 or false.
			// Version tags are cut to a byte and IDs to a short, so "300" becomes 44 and "70000"
			// becomes 4464.
			if (qName.equalsIgnoreCase("lastSeen")) {
				try {
					settings.lastEventTimestamp = Long.parseLong(tempVal);

				} catch (NumberFormatException e) {
					settings.lastEventTimestamp = 0;
				}

			} else if (qName.equalsIgnoreCase("disable")) {
				try {
					// Any non-zero value, negative included, disables the device.
					if (Integer.parseInt(tempVal) == 0) {
						settings.disable = false;
					} else {
						settings.disable = true;
					}

				} catch (NumberFormatException e) {
					settings.disable = false;
				}

			}else if (qName.equalsIgnoreCase("hardwareVersion")){
				try {
					settings.hardwareRevision = (byte) Integer.parseInt(tempVal);	
				}catch (NumberFormatException e) {
					settings.hardwareRevision = 0;
				}
			}else if (qName.equalsIgnoreCase("softwareVersion")){
				try {
					settings.softwareRevision  = (byte)Integer.parseInt(tempVal);
				}catch (NumberFormatException e) {
					settings.softwareRevision = 0;
				}
			}else if (qName.equalsIgnoreCase("manufacturerID")){
				try {
					settings.manufacturerId   = (short)Integer.parseInt(tempVal);
				}catch (NumberFormatException e) {
					settings.manufacturerId  = 0;
				}
			}else if (qName.equalsIgnoreCase("moduleNumber")){
				try {
					settings.modelNumber= (short)Integer.parseInt(tempVal);
				}catch (NumberFormatException e) {
					settings.modelNumber= 0;
				}
			}else if (qName.equalsIgnoreCase("batteryStatus")){
				try {
					settings.deviceSettings.setBatterieStatus((byte)Integer.parseInt(tempVal));
				}catch (NumberFormatException e) {
					settings.deviceSettings.setBatterieStatus((byte)0);
				}
			}
			
		}
	}
}
