/*
 * Carries one heart rate reading with the longitude and latitude where it was taken, and logs each
 * new record at debug level.
 */
package de.ixbetec.mad.fitmefit.gateway.dto;

import android.util.Log;

public class HR_Record {
	private static final String TAG = "HR_Record";
	public int hrValue;
	public Double longitude;
	public Double latitude;
	
	public HR_Record(int hrVal, double lon, double lat){
		Log.d(TAG, "create new HR record: "+hrVal+" lon: "+lon + " lat: "+lat);
		hrValue = hrVal;
		longitude = lon;
		latitude = lat;
	}
}
