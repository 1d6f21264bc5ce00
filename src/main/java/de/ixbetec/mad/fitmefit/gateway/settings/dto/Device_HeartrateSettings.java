/*
 * Adds nothing; a heart-rate device uses the base settings and their defaults unchanged.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.dto;

public class Device_HeartrateSettings extends Device_BaseSettings {

}
