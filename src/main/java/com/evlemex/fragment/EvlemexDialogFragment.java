/*
 * Builds every numbered dialog from one layout: the number picks the title, message, OK label and
 * whether Cancel and the text input show. onClick dismisses the dialog and then calls the host
 * method for that number, casting the host to the screen class each number expects. Dialog 1 is
 * the exception: it keeps the dialog open until the entry passes its checks, then runs
 * ForgotPasswordAsync, which reports back to SignInActivity.
 */
package com.evlemex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.ConnectMymo;
import com.evlemex.DevicesActivity;
import com.evlemex.HomeActivity;
import com.evlemex.InputMymoSerial;
import com.evlemex.R;
import com.evlemex.RemoveReplaceMymo;
import com.evlemex.SignInActivity;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Helper;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;

/**
 * The app's numbered dialogs (argument "dialogNo", with "serialNo" for the Mymo ones). Messages
 * only have OK; confirmations call back the host screen, given to the constructor or else the
 * activity the dialog is shown in:
 * 1 forgot password (SignInActivity.afterResetPass), 2 no Mymo connected, 3 how to pair,
 * 4 Mymo set up, 5 log out with unsynced steps (HomeActivity.logout), 6 connect (movetonext),
 * 7 birth date not in the past, 10 confirm serial (InputMymoSerial.movetonext), 11 remove
 * (removeMymo), 12 Mymo removed (goToGoalFrag), 13 no Mymo found (ConnectMymo.rescan).
 */
public class EvlemexDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Taken from the constructor, or else from getActivity in onCreateDialog. The casts in onClick
	 * require it to be the screen class each dialog number expects.
	 */
	private Activity host;
	private int dialogNo;
	private EditText etInput;

	/**
	 * The framework uses this constructor when it recreates the fragment, so host is then null
	 * until onCreateDialog fills it.
	 */
	public EvlemexDialogFragment() {
	}

	public EvlemexDialogFragment(Activity host) {
		this.host = host;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (host == null) {
			host = getActivity();
		}
		// Arguments must be set before the dialog is shown. "serialNo" may be missing, which is
		// only an issue for 6, 10 and 11, the dialogs that format it into their message.
		dialogNo = getArguments().getInt("dialogNo");
		String serialNo = getArguments().getString("serialNo");

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.evlemex_dialog);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_header);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.textView1);
		etInput = (EditText) dialog.findViewById(R.id.et_dlg_input);
		Button btnOk = (Button) dialog.findViewById(R.id.submitbtn);
		Button btnCancel = (Button) dialog.findViewById(R.id.cancelbtn);
		Helper helper = new Helper();
		helper.setTypeface("futuram1.ttf", tvTitle, getActivity());
		helper.setTypeface("futural.ttf", tvMessage, getActivity());
		helper.setTypeface("foobar_pro_regular.otf", btnOk, getActivity());
		helper.setTypeface("foobar_pro_regular.otf", btnCancel, getActivity());
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Defaults apply to any number the switch does not list, such as 8, giving the app-name
		// title, an empty message and only OK.
		int title = R.string.app_name, ok = R.string.ok;
		String message = "";
		switch (dialogNo) {
		case 1:
			title = R.string.dlg_forgot_title;
			message = getString(R.string.dlg_forgot_msg);
			ok = R.string.dlg_send;
			// Only the forgot-password dialog shows the text input.
			etInput.setVisibility(View.VISIBLE);
			break;
		case 2:
			message = getString(R.string.dlg_no_mymo_connected);
			break;
		case 3:
			message = getString(R.string.dlg_pair_procedure);
			break;
		case 4:
			message = getString(R.string.dlg_mymo_ready);
			break;
		case 5:
			message = getString(R.string.dlg_unsynced_logout);
			ok = R.string.dlg_logout;
			break;
		case 6:
			// The serial is formatted into the message text.
			message = getString(R.string.dlg_connect_mymo, serialNo);
			ok = R.string.dlg_connect;
			break;
		case 7:
			message = getString(R.string.dlg_bdate_future);
			break;
		case 10:
			message = getString(R.string.dlg_confirm_serial, serialNo);
			ok = R.string.dlg_confirm;
			break;
		case 11:
			message = getString(R.string.dlg_remove_mymo, serialNo);
			ok = R.string.dlg_remove;
			break;
		case 12:
			message = getString(R.string.dlg_mymo_removed);
			break;
		case 13:
			message = getString(R.string.dlg_no_mymo_found);
			ok = R.string.dlg_retry;
			break;
		}
		tvTitle.setText(title);
		tvMessage.setText(message);
		btnOk.setText(ok);
		// Plain messages have only OK.
		boolean asks = dialogNo == 1 || dialogNo == 5 || dialogNo == 6 || dialogNo == 10
				|| dialogNo == 11 || dialogNo == 13;
		btnCancel.setVisibility(asks ? View.VISIBLE : View.GONE);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Cancel closes the dialog without calling any host method.
		if (v.getId() == R.id.cancelbtn) {
			dismiss();
			return;
		}
		// Not dismissed first, so an empty entry leaves the dialog open for another try.
		if (dialogNo == 1) {
			sendForgotPassword();
			return;
		}
		// Dismissed before the callback, and numbers 2, 3, 4, 7 and any unlisted number only
		// dismiss.
		dismiss();
		switch (dialogNo) {
		case 5:
			((HomeActivity) host).logout();
			break;
		case 6:
			// Example: dialog 6 shown from DevicesActivity calls its movetonext, and any other
			// host is treated as HomeActivity.
			if (host instanceof DevicesActivity)
				((DevicesActivity) host).movetonext();
			else
				((HomeActivity) host).movetonext();
			break;
		case 10:
			((InputMymoSerial) host).movetonext();
			break;
		case 11:
			if (host instanceof RemoveReplaceMymo)
				((RemoveReplaceMymo) host).removeMymo();
			else
				((HomeActivity) host).removeMymo();
			break;
		case 12:
			if (host instanceof RemoveReplaceMymo)
				((RemoveReplaceMymo) host).goToGoalFrag();
			else
				((HomeActivity) host).goToGoalFrag(false);
			break;
		case 13:
			((ConnectMymo) host).rescan();
			break;
		}
	}

	private void sendForgotPassword() {
		String userOrMail = etInput.getText().toString().trim();
		if (userOrMail.equals("")) {
			Toast.makeText(host, getString(R.string.empty_user_name_err_txt),
					Toast.LENGTH_SHORT).show();
		} else if (CheckConnection.isConnection(host)) {
			new Helper().hidekeyboard(host, etInput);
			dismiss();
			// The host is cast to SignInActivity, so dialog 1 must be shown from that screen.
			new ForgotPasswordAsync((SignInActivity) host).execute(userOrMail);
		} else {
			new Helper().showNoInternetToast(host);
		}
	}

	/**
	 * Sends the forgot-password request; the sign-in screen gets "0" when the server accepted it,
	 * "1" otherwise.
	 */
	private static class ForgotPasswordAsync extends AsyncTask<String, Void, Boolean> {

		/**
		 * Being a static nested class, it keeps no reference to the fragment, which is already
		 * dismissed while the task runs.
		 */
		private SignInActivity activity;
		private ProgressDialog dialog;

		ForgotPasswordAsync(SignInActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(activity.getString(R.string.plz_wt));
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The request and its parsing both run off the main thread.
			return new Jsonparser(new NetworkCall().forgetPassword(params[0])).forgetPassword();
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			activity.afterResetPass(sent ? "0" : "1");
		}
	}
}
