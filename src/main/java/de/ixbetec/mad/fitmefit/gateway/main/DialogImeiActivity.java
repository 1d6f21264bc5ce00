package de.ixbetec.mad.fitmefit.gateway.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixreno.handler.R;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;
import de.ixbetec.mad.fitmefit.gateway.widget.ServiceSettingsHelper;

import java.net.URI;
import java.util.Random;

/**
 * Obtains a user agent id from the server, or generates one if that fails.
 */
public class DialogImeiActivity extends Activity {

	/**
	 * Communication handler
	 */
	Handler handle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1 means the server supplied the id, 2 that it was generated locally; both are
			// handled alike.
			if (msg.what == 1 || msg.what == 2){
				String imei = msg.getData().getString("IMEI");
				showDialog(imei, getResources().getString(R.string.input_imei));
				// The dialog shows the value either way, but only an id of the form A plus 14
				// digits is stored.
				if (imei.matches("A\\d{14}")){
					ServiceSettingsHelper.setSoftIMEI(DialogImeiActivity.this, imei);
				}
			}
		}

	};

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// check if there is already a id
		if (ServiceSettingsHelper.getSoftIMEI(this).matches("A\\d{14}")){
			finish();
		} else {
			// busy box
			ProgressDialog pd_postMessage = ProgressDialog.show(this, 
					getString(R.string.please_wait), 
					getString(R.string.loading_please_wait), true);
			// Not cancelable, so the user waits until the request finishes.
			pd_postMessage.setCancelable(false);
			// request the id
			new Thread(new Runnable() {
	
				public void run() {
					try{
						// uaid.php of the configured data server; without loaded settings the id is made here
						URI server = HMM_Global_Settings.getDataServerURI();
						String uaID = server == null ? null : Utils.getUrlResponse(server.resolve("uaid.php").toString());
						// check if the response is correct
						if (uaID != null && uaID.matches("A\\d{14}")){
							Message msg = new Message();
							msg.what = 1;
							Bundle data = new Bundle();
							data.putString("IMEI", uaID);
							msg.setData(data);
							handle.sendMessage(msg);
						} else {
							// generate hard id if it fails
							long milis = System.currentTimeMillis();
							// A 13-digit millisecond count plus k times 10^13 gives 14 digits,
							// e.g. 1234567890123 + 3*10^13 = 31234567890123.
							milis += 10000000000000l * (new Random().nextInt(8)+1); // random leading digit 1-8
							String imei = "A"+milis; // A+14 digits
							// generation is ready
							Message msg = new Message();
							msg.what = 2;
							Bundle data = new Bundle();
							data.putString("IMEI", imei);
							msg.setData(data);
							handle.sendMessage(msg);
						}
					}catch(Exception e){}
					// The catch swallows every exception; in that case no message is sent and no
					// id dialog appears.
					pd_postMessage.dismiss();
				}
			}).start();
		}
	}
	
	/**
	 * Shows the result as an dialog.
	 * @param inputText - the text in the text field
	 * @param messageText - the text above the text field
	 */
	private void showDialog(String inputText, String messageText){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.setMessage(messageText);

		// read-only view showing the id
		TextView input = new TextView(this);
		input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		input.setText(inputText);
		alert.setView(input);

		// Pressing OK is what finishes the activity once the id is shown.
		alert.setNeutralButton(getResources().getString(R.string.ok), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DialogImeiActivity.this.finish();
			}
		});

		alert.show();
	}
}
