/*
 * Shows a title-less setup screen whose four step labels and button use fonts loaded from assets,
 * and records in preferences that device setup is done as soon as the views are built. Tapping the
 * button opens LoginOptionActivity with a slide transition and closes this screen. initializeUI
 * must run before callListener, because the listener is attached to the button that initializeUI
 * finds.
 */
package com.evlemex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evlemex.preferences.EvlemexPreferences;

public class DeviceSetupStep2Activity extends Activity implements OnClickListener {

	private Button mGettingStartedBtn;
	private TextView tvStep1,tvStep2,tvStep3,tvStep4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_setup_step2);
		initializeUI();
		callListener();
	}
	
	private void initializeUI() {
		Typeface typeface=Typeface.createFromAsset(getAssets(), "fonts/futralt_bt.ttf");
		Typeface typefacebtn=Typeface.createFromAsset(getAssets(), "fonts/foobar_pro_regular.otf");
		// The setup flag is saved when the screen is built, not when the button is tapped, so
		// leaving by Back still counts as done.
		EvlemexPreferences.getEvlemexPreference(this).setdeviceSetup(true);
		tvStep1 =(TextView) findViewById(R.id.tv_step1);
		tvStep2 =(TextView) findViewById(R.id.tv_step2);
		tvStep3 =(TextView) findViewById(R.id.tv_step3);
		tvStep4 =(TextView) findViewById(R.id.tv_step4);
		mGettingStartedBtn = (Button)findViewById(R.id.btnGettinStarted);
		tvStep1.setTypeface(typeface);
		tvStep2.setTypeface(typeface);
		tvStep3.setTypeface(typeface);
		tvStep4.setTypeface(typeface);
		mGettingStartedBtn.setTypeface(typefacebtn);

	}

	private void callListener(){
		mGettingStartedBtn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.device_setup_step2, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnGettinStarted:
			Intent intent = new Intent(DeviceSetupStep2Activity.this, LoginOptionActivity.class);
			startActivity(intent);
			// overridePendingTransition takes effect only when called right after startActivity or
			// finish.
			overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
			// finish() takes this screen off the back stack, so Back on the login screen does not
			// return here.
			finish();
			break;
		}

	}

}
