/*
 * Pairs a device serial number with a type code and makes the pair Parcelable, so it can be passed
 * between Android components.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceSerialType implements Parcelable {
	private long Serial;
	private int Type;
	
	/**
	 * Reads in the order writeToParcel writes, long then int; changing one side without the other
	 * corrupts both values.
	 */
	public DeviceSerialType(Parcel in) {
		Serial = in.readLong();
		Type = in.readInt();
	}

	public DeviceSerialType(long Serial, int Type) {
		this.Serial = Serial;
		this.Type = Type;
	}

	public long getSerial() {
		return Serial;
	}
	public void setSerial(long serial) {
		Serial = serial;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	@Override
	public int describeContents() {
		// 0 means the object holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.Serial);
		out.writeInt(this.Type);
	}

	/**
	 * The Android runtime finds this through its exact public static name to rebuild instances
	 * from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public DeviceSerialType createFromParcel(Parcel in) {
			return new DeviceSerialType(in);
		}

		public DeviceSerialType[] newArray(int size) {
			return new DeviceSerialType[size];
		}
	};

}
