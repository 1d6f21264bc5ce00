/*
 * Collects a user name, e-mail, password and an optional picture, checks them, and starts
 * SignUpAsync with the three trimmed strings and the bitmap when a connection is available.
 * Tapping the round image opens TakeImageClass's picker. onActivityResult hands every result to
 * TakeImageClass first and then decodes its sImagePath for request 3 into the bitmap field, which
 * signUp later reads. The back arrow and the back key both run Helper's back animation instead of
 * the default back handling.
 */
package com.evlemex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.async.SignUpAsync;
import com.evlemex.circularimageview.CircularImageView;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Helper;
import com.evlemex.helper.TakeImageClass;

/**
 * Register screen: user name, e-mail, password and an optional picture. On success it sends the
 * "kill_activity" broadcast and moves on to PersonalDetailActivity with the picture's fid.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_username;
	private EditText et_email;
	private EditText et_password;
	private CircularImageView iv_picture;
	private TakeImageClass takeImageClass;
	/**
	 * Stays null until a cropped picture decodes, and is passed to SignUpAsync as it is, so
	 * signing up without a picture sends null.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		// Created before initViews wires the picture click, so the picker is always available when
		// the image is tapped.
		takeImageClass = new TakeImageClass(this);
		initViews();
	}

	private void initViews() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_pass);
		iv_picture = (CircularImageView) findViewById(R.id.iv_profilepic_profile);
		// The activity is the single click listener for the picture, the back arrow and the Done
		// button, and onClick tells them apart by view id.
		iv_picture.setOnClickListener(this);
		findViewById(R.id.ivBackbtn).setOnClickListener(this);

		TextView tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/helvetica_neue.ttf"));
		Button btn_signup = (Button) findViewById(R.id.btnDone);
		btn_signup.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/foobar_pro_regular.otf"));
		btn_signup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_profilepic_profile:
			// The keyboard is closed before the picker dialog opens so it does not stay over the
			// dialog.
			new Helper().hidekeyboard(this, et_username);
			takeImageClass.getImagePickerDialog(this, getString(R.string.app_name),
					getString(R.string.choose_image));
			break;
		case R.id.ivBackbtn:
			new Helper().setActivityBackAnimation(this);
			break;
		case R.id.btnDone:
			signUp();
			break;
		}
	}

	private void signUp() {
		new Helper().hidekeyboard(this, et_password);
		// Validation runs before the connection check, so empty fields get their own toast even
		// when the device is offline.
		if (Validation()) {
			if (CheckConnection.isConnection(this)) {
				// The fields are trimmed again here and passed in the order user name, e-mail,
				// password.
				new SignUpAsync(this, bitmap).execute(et_username.getText().toString().trim(),
						et_email.getText().toString().trim(),
						et_password.getText().toString().trim());
			} else {
				new Helper().showNoInternetToast(this);
			}
		}
	}

	/**
	 * True only when no trimmed field is empty; otherwise toasts for the first empty one.
	 */
	private boolean Validation() {
		// Example: a user name of three spaces trims to "", so only the name toast shows and the
		// e-mail and password are not checked.
		if (et_username.getText().toString().trim().equals("")) {
			Toast.makeText(this, getString(R.string.empty_user_name_err_txt), Toast.LENGTH_SHORT).show();
		} else if (et_email.getText().toString().trim().equals("")) {
			Toast.makeText(this, getString(R.string.su_empty_email_err), Toast.LENGTH_SHORT).show();
		} else if (et_password.getText().toString().trim().equals("")) {
			Toast.makeText(this, getString(R.string.empty_pass_err_txt), Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to TakeImageClass first, and only after that is its static sImagePath
		// read.
		takeImageClass.onActivityResult(requestCode, resultCode, data);
		// Request 3 is the cropped picture, kept for SignUpAsync to upload.
		if (requestCode == 3 && resultCode == RESULT_OK && TakeImageClass.sImagePath != null) {
			// If the file cannot be decoded, bitmap becomes null, so no picture is sent even
			// though the view keeps its earlier image.
			bitmap = BitmapFactory.decodeFile(TakeImageClass.sImagePath);
			if (bitmap != null) {
				iv_picture.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * The session is already stored by SignUpAsync; fid is null when no picture was sent.
	 */
	public void afterSignUpSuccessFully(String fid) {
		// The broadcast goes out before the next screen starts.
		sendBroadcast(new Intent("kill_activity"));
		Intent intent = new Intent(this, PersonalDetailActivity.class);
		intent.putExtra("fid", fid);
		startActivity(intent);
		new Helper().setActivityForwardAnimation(this);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so Helper's back animation alone decides how the
		// screen closes.
		new Helper().setActivityBackAnimation(this);
	}
}
