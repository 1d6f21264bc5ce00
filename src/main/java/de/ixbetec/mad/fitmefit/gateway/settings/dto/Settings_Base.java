package de.ixbetec.mad.fitmefit.gateway.settings.dto;

/**
 * Common part of every settings file: the version and packet number of its root element.
 */
public class Settings_Base {
	public int version;
	public int packetNum;
}
