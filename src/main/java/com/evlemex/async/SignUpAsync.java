/*
 * Signs a user up behind a progress dialog that cannot be cancelled, passing three parameters to
 * signup. On error "0" the parser handles the sign-up info. If a bitmap was given, it is then
 * uploaded with the user and session ids read from preferences, and the file id is kept.
 * onPostExecute hands that id to SignUpActivity, or shows a toast for codes "1", "-3" and "4".
 */
package com.evlemex.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evlemex.R;
import com.evlemex.SignUpActivity;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

public class SignUpAsync extends AsyncTask<String, Void, String> {

	private Context context;
	private ProgressDialog dialog;
	private Bitmap bitmap;
	private String fid;

	public SignUpAsync(Context mContext, Bitmap mBitmap) {
		bitmap=mBitmap;
		context = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.plz_wt));
		dialog.setCancelable(false);
		dialog.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {
		String res = new NetworkCall().signup(params[0], params[1], params[2]);
		Jsonparser jsonparser = new Jsonparser(res);
		String mError = jsonparser.getError();
		if (mError.equals("0")) {
			// This runs before the upload, which then reads the session and user id from
			// preferences.
			jsonparser.getSignUpInfo(context);
			if (bitmap != null) {
				EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(context);
	            String imageRes= new NetworkCall().saveProfileImage(bitmap, preferences.getUserId()+"", preferences.getSessionId());
	            Jsonparser imageParser = new Jsonparser(imageRes);
	           	 // Only the file id is kept, and the upload's own error code is not checked.
	           	 // Without a bitmap, or when sign-up fails, fid stays null.
	           	 fid = imageParser.getProfileImagefid();
			}
		}
		return mError;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Codes other than "0", "1", "-3" and "4" only dismiss the dialog, with no message.
		if (result.equals("0")) {
			((SignUpActivity)context).afterSignUpSuccessFully(fid);
		} else if (result.equals("1")) {
			Toast.makeText(context, context.getString(R.string.signup_server_err), Toast.LENGTH_SHORT)
					.show();
		} else if (result.equals("-3")) {
			Toast.makeText(context, context.getString(R.string.universal_err), Toast.LENGTH_SHORT)
					.show();
		}else if(result.equals("4")){
			Toast.makeText(context, context.getString(R.string.username_exists_err), Toast.LENGTH_SHORT).show();
		}
	}

}
