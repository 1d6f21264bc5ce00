/*
 * Login screen that makes sure the shared ORMLite database helper exists, validates the trimmed
 * username and password, checks connectivity and hands both to SingInAsync. Login starts from the
 * sign-in button or the keyboard's Go action on the password field, and the forgot link opens a
 * dialog fragment. afterSuccessLogin marks the user logged in, broadcasts kill_activity and moves
 * to LoadingUserData. afterResetPass turns a reset result into a toast.
 */
package com.evlemex;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.async.SingInAsync;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.fragment.EvlemexDialogFragment;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.preferences.EvlemexPreferences;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_username;

	private EditText et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		// Constants.databaseHelper is a static that other screens read, so it is created only when
		// absent and reused afterwards.
		if (null == Constants.databaseHelper)
			Constants.databaseHelper = OpenHelperManager.getHelper(
					getApplicationContext(), DatabaseHelper.class);

		initViews();
	}

	private void initViews() {

		et_username = (EditText) findViewById(R.id.et_username);

		et_password = (EditText) findViewById(R.id.et_pass);

		et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only Go is consumed; returning false for other actions lets the field handle
				// them as usual.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					login();
					handled = true;
				}
				return handled;

			}
		});

		TextView tv_forgot = (TextView) findViewById(R.id.tv_forgot);

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/futural.ttf");
		tv_forgot.setTypeface(typeface);
		tv_forgot.setOnClickListener(this);

		Typeface tf_sign_btn = Typeface.createFromAsset(getAssets(),
				"fonts/foobar_pro_regular.otf");
		Button btn_signIn = (Button) findViewById(R.id.btn_signin);
		btn_signIn.setTypeface(tf_sign_btn);
		btn_signIn.setOnClickListener(this);

	}

	private void login() {
		// The keyboard is hidden before validation, so it is gone even when a toast reports an
		// error.
		new Helper().hidekeyboard(this, et_password);

		if (Validation()) {
			if (CheckConnection.isConnection(this)) {
				String username = et_username.getText().toString().trim();
				String password = et_password.getText().toString().trim();
				// Arguments are passed username first, then password, both trimmed the same way
				// Validation checked them.
				new SingInAsync(this, false).execute(username, password);
			} else {
				new Helper().showNoInternetToast(this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling with the helper's back animation; super.onBackPressed
		// is not called here.
		new Helper().setActivityBackAnimation(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forgot:
			showForgetpasswordDialog();
			break;

		case R.id.btn_signin:
			login();
			break;
		}
	}

	private void showForgetpasswordDialog() {

		EvlemexDialogFragment dialogFragment = new EvlemexDialogFragment();
		Bundle bundle = new Bundle();
		// The fragment receives dialogNo 1 in its arguments, and the forgetpassword tag names it
		// in the fragment manager.
		bundle.putInt("dialogNo", 1);
		dialogFragment.setArguments(bundle);
		dialogFragment.show(getSupportFragmentManager(), "forgetpassword");

	}

	/**
	 * Returns true only when both trimmed fields are non-empty, so input of spaces alone counts as
	 * empty. Only the first missing field is reported, username before password.
	 */
	private boolean Validation() {

		String username = et_username.getText().toString().trim();
		String password = et_password.getText().toString().trim();

		if (username.equals("")) {
			Toast.makeText(SignInActivity.this,
					getString(R.string.empty_user_name_err_txt),
					Toast.LENGTH_SHORT).show();

		} else if (password.equals("")) {
			Toast.makeText(SignInActivity.this,
					getString(R.string.empty_pass_err_txt), Toast.LENGTH_SHORT)
					.show();
		} else {
			return true;
		}
		return false;
	}

	public void afterSuccessLogin() {
		EvlemexPreferences.getEvlemexPreference(this).setLogin(true);

		Intent intent2 = new Intent("kill_activity");
		sendBroadcast(intent2);
		Intent intent = new Intent(SignInActivity.this,
				LoadingUserData.class);
		startActivity(intent);
		 new Helper().setActivityForwardAnimation(this);

	}

	public void afterResetPass(String result) {
		// Only the exact string 0 counts as success, and every other value shows the wrong
		// username or email message; result must not be null, or equals throws.
		if (result.equals("0")) {
			Toast.makeText(SignInActivity.this,
					getString(R.string.changepass), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(SignInActivity.this,
					getString(R.string.wrngusernameemail),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void afterResetPassword() {
	}
}
