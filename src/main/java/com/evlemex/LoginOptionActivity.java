/*
 * Offers four ways in: email sign-in, registration, Google and Facebook. Sign-in and registration
 * only open their own screens with the forward animation. Google and Facebook first check
 * connectivity, then hand off to GoogleDialog or FacebookService; their results come back through
 * the onSuccess/onError overloads and end in SingInAsync with email, name, id, provider and token.
 * The shared Constants.databaseHelper is acquired in onCreate when unset and released in
 * onDestroy, and Constants.fbLogin tells onActivityResult to pass results on to the Facebook
 * session.
 */
package com.evlemex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.async.SingInAsync;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.facebook.FacebookService;
import com.evlemex.googleplus.GoogleDialog;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.interfaces.FaceBookCallBack;
import com.evlemex.interfaces.GooglePlusListener;
import com.evlemex.network.NetworkCall;
import com.evlemex.preferences.EvlemexPreferences;

import org.json.JSONObject;

public class LoginOptionActivity extends BaseActivity implements View.OnClickListener,FaceBookCallBack,GooglePlusListener {

	private EvlemexPreferences evlemexPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses a helper that is already set; onDestroy releases it and clears the shared field,
		// so the next onCreate acquires a fresh one.
		if (Constants.databaseHelper == null) {
			Constants.databaseHelper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);
		}
		evlemexPreferences=EvlemexPreferences.getEvlemexPreference(this);
		setContentView(R.layout.login_option_activity);
		initViews();
	}
	

	private void initViews() {
		Typeface.createFromAsset(getAssets(),
	            "fonts/helvetica_light.otf");
		TextView tv_signin = (TextView) findViewById(R.id.tv_signin);
		tv_signin.setOnClickListener(this);
		
		TextView tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		findViewById(R.id.tv_google).setOnClickListener(this);
		findViewById(R.id.tv_facebook).setOnClickListener(this);
		
		 Typeface typeface_med = Typeface.createFromAsset(getAssets(),
		            "fonts/futuram1.ttf");
		 tv_signin.setTypeface(typeface_med);
		 tv_register.setTypeface(typeface_med);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_signin:
			Intent intent = new Intent(this, SignInActivity.class);
			startActivity(intent);
			new Helper().setActivityForwardAnimation(this);
			break;
		case R.id.tv_register:
			Intent register = new Intent(this, SignUpActivity.class);
			startActivity(register);
			new Helper().setActivityForwardAnimation(this);
			break;
		case R.id.tv_google:
			loginGoogle();
			break;
		case R.id.tv_facebook:
			loginFacebook();
			break;
		}
		
	}
	
	private void loginGoogle(){
		if (CheckConnection.isConnection(this)) {
			// This activity is passed twice: once as the context and once as the listener. The
			// no-argument onSuccess() and onError() below carry on the Google flow.
			new GoogleDialog(this, this, 1111).show();
		} else {
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void loginFacebook(){
		if (CheckConnection.isConnection(this)) {
			// Set before login starts, so that the login result arriving in onActivityResult is
			// forwarded to the active Facebook session.
			Constants.fbLogin=true;
		    FacebookService.getInstance(this, this).facebookLogin(this);
		} else {
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}	
	}


	
	@Override
	public void onSuccess(String result) {
		// The result string is parsed as JSON by loginUsingFaceBook; any parse failure is only
		// logged there.
		loginUsingFaceBook(result);
		
	}

	@Override
	public void onError(String error) {
		
	}

	@Override
	public void onSuccess() {
		// Created before the background thread starts so that the UI-thread runnable can dismiss
		// it once the fetch returns.
		final ProgressDialog progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage(getString(R.string.fetch_google_txt));
	    if(this!=null){
	    	progressDialog.show();
	    	// The Google profile fetch runs off the main thread; only the dismissal, the sign-in
	    	// and the toast go back through runOnUiThread.
	    	new Thread() {
	  		  public void run() {
	  			    super.run();
	  			    final String name =new NetworkCall().fetchUserGooglePlusInfo(LoginOptionActivity.this);
	  			    
	  			    runOnUiThread(new Runnable(){
	  			        public void run() {
	  			        	if(progressDialog.isShowing())
	  			            progressDialog.dismiss();
	  			            
	  			            // A null name means the fetch failed, so no sign-in is attempted. The
	  			            // email, id and token come from preferences rather than from the
	  			            // fetch.
	  			            if(name!=null){
	  			            	// Arguments go in the same order as the Facebook call: email,
	  			            	// display name, provider id, provider label, access token.
	  			            	new SingInAsync(LoginOptionActivity.this, true).execute(new String[] {
										evlemexPreferences.getGpEmail(), name,
										evlemexPreferences.getGpId(),"google",
										evlemexPreferences.getGpAccessToken() });
	  			            }
	  			            else {
	  			            	Toast.makeText(LoginOptionActivity.this, "unable to get google user info", Toast.LENGTH_SHORT).show();
	  			            }
	  			            
	  			        }
	  			    });
	  			   
	  		  };
	  		}.start();
	    }
	}

	@Override
	public void onError() {
		Toast.makeText(LoginOptionActivity.this, "unable to get google access token", Toast.LENGTH_SHORT).show();
		
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the Facebook flag is set, every activity result is handed to the active Facebook
		// session.
		if(Constants.fbLogin){
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		
		// Request code 1001 is forwarded to the Facebook session even when the flag is not set.
		if (1001 == requestCode) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	/**
	 * Reads the email, id and username keys from the Facebook result. A missing key makes
	 * getString throw, and the catch only prints the trace, so no sign-in starts and no message
	 * appears.
	 */
	private void loginUsingFaceBook(String result){
		try {
			JSONObject jsonObject=new JSONObject(result);
			String email=jsonObject.getString("email");
			String id=jsonObject.getString("id");
			String username=jsonObject.getString("username");
			
			new SingInAsync(this, true).execute(new String[] {
					email, username, id ,"facebook",
						evlemexPreferences.getFbAccessToken() });
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the logged-in flag first, then broadcasts the "kill_activity" action, then opens
	 * LoadingUserData with the forward animation.
	 */
	public void afterSuccessLogin(){
		EvlemexPreferences.getEvlemexPreference(this).setLogin(true);
		Intent intent2=new Intent("kill_activity");
		sendBroadcast(intent2);
		Intent intent=new Intent(this, LoadingUserData.class);
		startActivity(intent);
		new Helper().setActivityForwardAnimation(this);
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared reference after release keeps a later onCreate from reusing a
		// released helper.
		if (Constants.databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			Constants.databaseHelper = null;
		}
	}
}
