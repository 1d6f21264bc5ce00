/*
 * Splash screen that plays a logo animation while a one-second timer picks the next screen from
 * stored preferences. The Handler is created with no arguments, so the timer runs on the looper of
 * the creating thread, here the main thread. The animation chain runs separately through this
 * class's AnimationListener callbacks. Back is ignored while the splash waits.
 */
package com.evlemex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlemex.helper.Helper;
import com.evlemex.preferences.EvlemexPreferences;

public class SplashActivity extends BaseActivity implements
Animation.AnimationListener {

	private ImageView iv_logo;
	private ScaleAnimation anim1, anim2;
	/**
	 * True until the scale-down finishes; after that, later animation ends are ignored, which
	 * stops the chain after three runs.
	 */
	private boolean isanim1 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// a splash destroyed meanwhile (recreated) leaves the routing to its successor
				if (isDestroyed())
					return;
				// Logged in: go home (or load user data first); otherwise go to device setup intro or login options
				EvlemexPreferences evlemexPreferences=EvlemexPreferences.getEvlemexPreference(SplashActivity.this);
				// Login is checked first, so a logged-in user goes to Home or LoadingUserData
				// whatever the device setup flag says; isLoaded picks between the two.
				if(evlemexPreferences.getLogin()){
					Intent i=null;
                    if(evlemexPreferences.isLoaded()){
                        i=new Intent(SplashActivity.this,HomeActivity.class);
                    }else{
                        i=new Intent(SplashActivity.this,LoadingUserData.class);
                    }
					startActivity(i);
					finish();
				}else if(!(evlemexPreferences.getdeviceSetup())){
					Intent i = new Intent(SplashActivity.this,
							TrackProgressActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					finish();
				}else{
					Intent i = new Intent(SplashActivity.this,
							LoginOptionActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					finish();
				}
				
			}
		}, 1000);
		anim1 = (ScaleAnimation) AnimationUtils.loadAnimation(
				SplashActivity.this, R.anim.scale_up);
		anim2 = (ScaleAnimation) AnimationUtils.loadAnimation(
				SplashActivity.this, R.anim.scale_down);
		anim1.setAnimationListener(this);
		anim2.setAnimationListener(this);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);

		iv_logo.setVisibility(View.VISIBLE);
		iv_logo.startAnimation(anim1);
		initViews();

	}

	private void initViews() {

		TextView tv1 = (TextView) findViewById(R.id.tv_track);
		TextView tv2 = (TextView) findViewById(R.id.tv_auto);

		Helper helper = new Helper();

		helper.setTypeface("helvetica_light.otf", tv1, SplashActivity.this);
		helper.setTypeface("helvetica_med.ttf", tv2, SplashActivity.this);

	}

	/**
	 * Left empty so back does nothing while the splash waits to route.
	 */
	@Override
	public void onBackPressed() {
	
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Sequence: when scale_up ends, scale_down starts. When scale_down ends, isanim1 is
		// cleared and a new 500 ms decelerating scale from half to full size about the image
		// centre replaces anim1. When that one ends, isanim1 is false, so nothing more starts.
		if (isanim1) {
			if (animation == anim1) {
				iv_logo.startAnimation(anim2);
			} else {
				isanim1 = false;
				anim1 = new ScaleAnimation(.5f, 1.0f, .5f, 1.0f,
						Animation.RELATIVE_TO_SELF, .5f,
						Animation.RELATIVE_TO_SELF, .5f);
				anim1.setInterpolator(new DecelerateInterpolator());
				anim1.setDuration(500);
				iv_logo.startAnimation(anim1);
			}

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
