/*
 * Logs in with two credentials, or, when is_social is set, with five parameters through
 * socialLogin, behind a progress dialog that cannot be cancelled. On error "0" the parser handles
 * the sign-in. onPostExecute then calls afterSuccessLogin on the screen and sets the from_login
 * flag in the FROM_LOGIN preferences. Codes "2", "1" and "-3" show toasts, and the message for "2"
 * depends on the login kind.
 */
package com.evlemex.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evlemex.LoginOptionActivity;
import com.evlemex.R;
import com.evlemex.SignInActivity;
import com.evlemex.helper.Helper;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

public class SingInAsync extends AsyncTask<String, Void, String> {

	private Context context;
	private ProgressDialog dialog;
	private boolean is_social;

	public SingInAsync(Context mContext, boolean is_social) {
		this.is_social = is_social;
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
		String res = "";
		if (!is_social) {
			res = new NetworkCall().login(params[0], params[1]);
		} else {
			res = new NetworkCall().socialLogin(params[0], params[1], params[2],params[3], params[4]);
		}
		Jsonparser jsonparser = new Jsonparser(res);
		String mError = jsonparser.getError();
		if (mError.equals("0")) {
			EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(context);
			// addImei runs only when getSignIn returns false.
			boolean imeiRegistered= jsonparser.getSignIn(context);
			if (!imeiRegistered) {
				new NetworkCall().addImei(preferences.getSessionId(),new Helper().getImei(context),preferences.getUserId());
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
		if (result.equals("0")) {
			// Any context that is not a SignInActivity is cast to LoginOptionActivity.
			if(context instanceof SignInActivity){
				((SignInActivity)context).afterSuccessLogin();
			}else{
				((LoginOptionActivity)context).afterSuccessLogin();
			}
			// The flag is committed only after afterSuccessLogin has run.
			SharedPreferences sp =context.getSharedPreferences("FROM_LOGIN", Context.MODE_PRIVATE);
			sp.edit().putBoolean("from_login", true).commit();
		} else if (result.equals("2")) {
			// The same code "2" shows the wrongusernamepass text for a normal login and the
			// userregistered text for a social one.
			if(!is_social){
				Toast.makeText(context,context.getString(R.string.wrongusernamepass), Toast.LENGTH_LONG)
				.show();
			}else{
				Toast.makeText(context,context.getString(R.string.userregistered), Toast.LENGTH_LONG)
				.show();
			}
		} else if (result.equals("1")) {
			Toast.makeText(context, context.getString(R.string.login_server_err), Toast.LENGTH_SHORT)
					.show();
		} else if (result.equals("-3")) {
			Toast.makeText(context, context.getString(R.string.universal_err), Toast.LENGTH_SHORT)
					.show();
		}
	}

}
