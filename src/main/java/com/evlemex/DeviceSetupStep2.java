/*
 * Shows the second setup screen. Next opens InputMymoSerial with the forward animation and leaves
 * this screen on the stack. The header arrow and the back key close it with the back animation.
 */
package com.evlemex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.evlemex.helper.Helper;

/**
 * Second setup step. It leads to InputMymoSerial and closes itself when "com.evlemex.finish" is
 * broadcast.
 */
public class DeviceSetupStep2 extends Activity implements View.OnClickListener
{

	Button btnNext;
	ImageView iv_back;
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_setup_step2);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evlemex.finish");
		// Paired with unregisterReceiver in onDestroy. Next does not finish this screen, so the
		// "com.evlemex.finish" broadcast from Congratulation is what removes it once setup
		// completes.
		registerReceiver(finishReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnNext) {
			Intent intent = new Intent(DeviceSetupStep2.this, InputMymoSerial.class);
			startActivity(intent);
			new Helper().setActivityForwardAnimation(DeviceSetupStep2.this);
		} else if(v.getId() == R.id.iv_back) {
			new Helper().setActivityBackAnimation(DeviceSetupStep2.this);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The animation helper runs before super.onBackPressed finishes the screen.
		new Helper().setActivityBackAnimation(DeviceSetupStep2.this);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

}
