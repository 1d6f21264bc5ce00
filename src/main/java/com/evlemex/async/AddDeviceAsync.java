package com.evlemex.async;

import android.content.Context;
import android.os.AsyncTask;

import com.evlemex.Congratulation;
import com.evlemex.DeviceProfileActivity;
import com.evlemex.helper.Helper;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

/**
 * Registers a device for the stored session and user, then passes the parsed error code to the
 * screen if the context is a Congratulation or a DeviceProfileActivity.
 */
public class AddDeviceAsync extends AsyncTask<String, Void, String> {
	private Context context;
	boolean replace;
	private String errorcode;

	public AddDeviceAsync(Context context, boolean replace) {
		this.context = context;
		this.replace = replace;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {
		Helper helper = new Helper();
		String serialno = params[0];
		// The serial string is turned into a number and sent as text, together with the device
		// type taken from the same serial.
		long number = helper.getDeviceSerialNumber(serialno);
		String res = "";
		EvlemexPreferences preferences = EvlemexPreferences
				.getEvlemexPreference(context);
		// With replace set, updateDevice runs before addDevice. The responses of addImei and
		// updateDevice are ignored; only addDevice's response is parsed.
		if (replace) {
			new NetworkCall().addImei(preferences.getSessionId(),
					helper.getImei(context), preferences.getUserId());

			new NetworkCall().updateDevice(preferences.getSessionId(),
					preferences.getUserId() + "", number + "",
					helper.getDeviceType(serialno));
			res = new NetworkCall().addDevice(preferences.getSessionId(),
					preferences.getUserId() + "", number + "",
					helper.getDeviceType(serialno));
		} else {
			new NetworkCall().addImei(preferences.getSessionId(),
					helper.getImei(context), preferences.getUserId());
			res = new NetworkCall().addDevice(preferences.getSessionId(),
					preferences.getUserId() + "", number + "",
					helper.getDeviceType(serialno));
		}
		Jsonparser jsonparser = new Jsonparser(res);
		// Set on the worker thread and read in onPostExecute, which runs only after doInBackground
		// returns.
		errorcode = jsonparser.getErrorCodeAddDevice();
		return res;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (context instanceof Congratulation) {
			((Congratulation) context).setStatus(errorcode);
		} else if (context instanceof DeviceProfileActivity) {
			((DeviceProfileActivity) context).setStatus(errorcode);
		}
	}

}
