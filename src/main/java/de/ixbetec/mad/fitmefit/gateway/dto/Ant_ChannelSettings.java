/*
 * Holds channel configuration values as plain public fields with no logic; callers set and read
 * each field directly.
 */
package de.ixbetec.mad.fitmefit.gateway.dto;

public class Ant_ChannelSettings {
	public short deviceId;
	public byte deviceType;
	public byte transmissionType;
	public byte channelType;
	public byte networkNumber;
	public short period;
	public byte searchTimeout;
	public byte freq;
	public byte proxSearch;
	public byte lowPrioritySearchTimeout;
}
