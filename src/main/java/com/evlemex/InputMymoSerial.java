/*
 * Collects a serial number typed twice, validates it, and on success shows confirmation dialog
 * variant 10 carrying the serial. movetonext parses the stored serial as a long and opens
 * ConnectMymo. A broadcast receiver registered in onCreate and removed in onDestroy closes this
 * screen when the "com.evlemex.finish" action is sent.
 */
package com.evlemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlemex.fragment.EvlemexDialogFragment;
import com.evlemex.helper.Helper;

public class InputMymoSerial extends FragmentActivity implements OnClickListener {
	Button btnProceed;
	EditText et_mymo_serial,et_conf_mymo_serial;
	ImageView iv_back;
	/**
	 * Filled by validate. movetonext parses it, so validate must have run first, or Long.parseLong
	 * fails on null.
	 */
	String serialnumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_mymo_serial);
		btnProceed = (Button)findViewById(R.id.btnProceed);
		btnProceed.setOnClickListener(this);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_mymo_serial=(EditText)findViewById(R.id.et_mymo_serial);
		et_conf_mymo_serial=(EditText)findViewById(R.id.et_conf_mymo_serial);
		IntentFilter commandIntentFilter = new IntentFilter();
		commandIntentFilter.addAction("com.evlemex.finish");
		// Lets another screen close this one through the "com.evlemex.finish" action. It must stay
		// paired with the unregister in onDestroy().
		registerReceiver(finishReceiver,commandIntentFilter);
		
	}
	
	/**
	 * Rejects input in this order: fewer than 10 characters, not "403" and digits (19 at most, so
	 * that it is a long), then a mismatch with the confirmation field. The entry is stored in
	 * serialnumber either way.
	 */
	public boolean validate(){
		boolean returnValue = false;
		serialnumber = et_mymo_serial.getText().toString();
		String conf_serial = et_conf_mymo_serial.getText().toString();
		// For example, "4031234567" passes the first two checks, "12345678901" fails the pattern,
		// and "403123" stops at the length check. Together the two checks allow 10 to 19 digits.
		if(serialnumber.length()<10){
			Toast.makeText(this, "Please enter the 10 digit serial number.", Toast.LENGTH_SHORT).show();
		}else if(!serialnumber.matches("403\\d{0,16}")){
			Toast.makeText(this, "Invalid serial number.", Toast.LENGTH_SHORT).show();
		}else if(!serialnumber.equals(conf_serial)){
			Toast.makeText(this, "The serial numbers you provided does not match.", Toast.LENGTH_SHORT).show();
		}
		else{
			returnValue =  true;
		}
		return returnValue;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnProceed){
			if(validate()){
				EvlemexDialogFragment dialogFragment = new EvlemexDialogFragment(this);
				Bundle bundle = new Bundle();
				bundle.putInt("dialogNo", 10);
				bundle.putString("serialNo", serialnumber);
				dialogFragment.setArguments(bundle);
				dialogFragment.show(getSupportFragmentManager(),"confirm and move to next");
			}
		}else if(v.getId()==R.id.iv_back){
			Helper helper = new Helper();
			helper.setActivityBackAnimation(this);
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		Helper helper = new Helper();
		helper.setActivityBackAnimation(this);
		// The back animation helper runs first, then the default handling closes the screen.
		super.onBackPressed();
	}
	
	public void movetonext(){
		Intent intent = new Intent(InputMymoSerial.this, ConnectMymo.class);
		// The largest accepted value, 403 followed by 16 nines, is below Long.MAX_VALUE, so
		// parsing a validated entry cannot overflow.
		intent.putExtra("serialNo", Long.parseLong(serialnumber));
		startActivity(intent);
		new Helper().setActivityForwardAnimation(this);
	
	}
	/**
	 * Built as a field initializer, so the receiver already exists when onCreate registers it.
	 */
	BroadcastReceiver finishReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}
}
