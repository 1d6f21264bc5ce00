/*
 * Intro screen with no title bar, custom asset fonts and a clickable web link. initializeUI must
 * run before callListener, because the listener is attached to the Next view that initializeUI
 * looks up. Tapping Next is the only click handled.
 */
package com.evlemex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Intro shown before device setup. Next opens DeviceSetupStep2Activity and closes this screen.
 */
public class TrackProgressActivity extends Activity implements View.OnClickListener{
     
	private TextView tvTrackProgress;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_track_progress);
		
			initializeUI();
			callListener();

	}
	
	private TextView tvSeeApp,tvadditionalData;
	private TextView mNextBtn,mbackBtn;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor") private void initializeUI(){
	
		
		// Three asset fonts: the helvetica one for the title, one for the link, and one shared by
		// the two body texts and the Next view.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/futralt_bt.ttf");
		Typeface typefacelink = Typeface.createFromAsset(getAssets(), "fonts/futral_li.ttf");
	
		Typeface typefacebtn = Typeface.createFromAsset(getAssets(), "fonts/helvetica_light.otf");
		TextView tvlink = (TextView)findViewById(R.id.tvlink);
		tvlink.setText(Html.fromHtml("<a href=http://www.healthtracker.example> HealthTracker.example "));
	    // LinkMovementMethod makes the anchor in the HTML text respond to taps; without it the
	    // link shows but does nothing.
	    tvlink.setMovementMethod(LinkMovementMethod.getInstance());
	    tvlink.setTypeface(typefacelink);
		tvTrackProgress = (TextView)findViewById(R.id.tvTrackProgress);
		tvSeeApp = (TextView)findViewById(R.id.tvSeeApp);
		tvadditionalData = (TextView)findViewById(R.id.tvadditionalData);
		mNextBtn = (TextView)findViewById(R.id.tvNext);
		
		
	
		tvTrackProgress.setTypeface(typefacebtn);
		tvSeeApp.setTypeface(typeface);
		tvadditionalData.setTypeface(typeface);
		mNextBtn.setTypeface(typeface);
		
		

	}
	
	private void callListener(){
		mNextBtn.setOnClickListener(this);
		}

	
	@Override
	public void onClick(View v) {
		
		// Only the Next id is handled; clicks from any other view fall through with no effect.
		switch(v.getId()){
		
		case R.id.tvNext:
			
			
			 Intent intent = new Intent(this, DeviceSetupStep2Activity.class);
			 startActivity(intent);
			 overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			 // Finishing here means back from the final setup screen does not return to this intro.
			 finish();
		}
		
	}
	
	
}
