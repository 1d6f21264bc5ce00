/*
 * Groups byte constants for pedometer commands, layers, setting pages and transmission directions,
 * read as HMMConst.NAME since interface fields are implicitly public static final.
 * UserProfile.encodeProfileForHMMPedometer puts PEDOMETER_HOST_TO_DEV_TRANSMISSION and
 * PEDOMETER_SETTING_PAGE_129 in its first two bytes.
 */
package de.ixbetec.mad.fitmefit.gateway.helper;

/**
 * HMM constants
 */
public interface HMMConst {
	byte PEDOMETER_START_CONNECTING_COMMAND = 0x2;
	byte PEDOMETER_START_TRANSMISSION_COMMAND = 0x4;
	byte PEDOMETER_WAIT_FOR_CONNECTION_COMMAND = 0x34;
	byte PEDOMETER_WAIT_FOR_TRANSMISSION_COMMAND = 0x38;
	byte PEDOMETER_CLOSE_CONNECTION_COMMMAND = 0x10;
	
	byte PEDOMETER_FIRST_LAYER = 0x1;
	byte PEDOMETER_SECOND_LAYER = 0x2;
	byte PEDOMETER_THIRD_LAYER = 0x3;
	
	byte PEDOMETER_SETTING_PAGE_129 = (byte) 0x81; // User profile update
	byte PEDOMETER_SETTING_PAGE_128 = (byte) 0x80;
	
	byte PEDOMETER_HOST_TO_DEV_TRANSMISSION = 0x44;
	byte PEDOMETER_DEV_TO_HOST_TRANSMISSION = 0x43;
	byte PEDOMETER_END_OF_TRANSMISSION = 0x39;
}
