/*
 * Logs in through the Facebook SDK, asks for the email read permission when it is missing, fetches
 * the user's profile, and posts messages to the user's feed. One shared instance lives in a static
 * field: getInstance creates it and fbLogout clears it, so the next getInstance builds a new one.
 * facebookLogin's session callback sets the shared Constants.fbLogin flag. On success it saves the
 * access token in preferences and hands the profile JSON to the stored FaceBookCallBack; otherwise
 * it reports an error. postOnWall uses whatever session is active, so it depends on an earlier
 * login.
 */
package com.evlemex.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.evlemex.helper.Constants;
import com.evlemex.interfaces.FaceBookCallBack;
import com.evlemex.preferences.EvlemexPreferences;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookService {

	private Activity mActivity;
	
	/**
	 * Shared instance, set by getInstance and reset to null by fbLogout.
	 */
	private static FacebookService fbservice;

	/**
	 * Read permissions the session must hold, checked with isSubsetOf once the session opens.
	 */
	final List<String> PERMISSIONS = Arrays.asList("email");

	/**
	 * Receives the login result; each two-argument getInstance call replaces it.
	 */
	private FaceBookCallBack faceBookCallBack;

	private FacebookService(Activity activity) {
		this.mActivity = activity;

	}

	private FacebookService(Activity activity, FaceBookCallBack faceBookCallBack) {
		this.mActivity = activity;
		this.faceBookCallBack = faceBookCallBack;
	}
	
	/**
	 * The first call creates the shared instance. Later calls return that instance with this
	 * callback, so the login's result reaches the screen that asked for it.
	 */
	public synchronized static FacebookService getInstance(Activity activity, FaceBookCallBack faceBookCallBack){
		if(fbservice == null){
			fbservice = new FacebookService(activity, faceBookCallBack);
		}
		fbservice.faceBookCallBack = faceBookCallBack;
		return fbservice;
	}
	
/**
 * An instance created here has no callback until the two-argument getInstance gives one.
 */
public synchronized static FacebookService getInstance(Activity activity){
		if(fbservice == null){
			fbservice = new FacebookService(activity);
		}

		return fbservice;
	}

	/**
	 * Returns true when every element of subset is found in superset with contains, and true for
	 * an empty subset; for example [email] against [public_profile, email] gives true.
	 */
	public static boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}

		return true;
	}

	public void facebookLogin(final Activity mActivity) {
		// Replaces the activity stored at construction, so later preference access uses the
		// caller's activity.
		this.mActivity = mActivity;

		// The status callback runs on each session state change, so it also runs again after the
		// permission request below.
		Session.openActiveSession(mActivity, true, new Session.StatusCallback() {

			// callback when session changes state
			@SuppressWarnings("deprecation")
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				// A failed login, or a cancel recognized by its exception message, only clears the
				// flag; the FaceBookCallBack is not called in these cases.
				if (state.toString().equalsIgnoreCase("CLOSED_LOGIN_FAILED")) {
					Constants.fbLogin = false;
				} else if (exception != null
						&& ("testOperation canceled".equalsIgnoreCase(exception
								.getMessage()) || "User canceled log in."
								.equalsIgnoreCase(exception.getMessage()))) {
					Constants.fbLogin = false;
				} else if (session.isOpened()) {
					List<String> permissions = Session.getActiveSession().getPermissions();
					if (!isSubsetOf(PERMISSIONS, permissions)) {
						// Without email permission, request it with request code 1001 instead of
						// fetching the profile; the profile request runs only once the permission
						// is present.
						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
								mActivity, PERMISSIONS).setRequestCode(1001);
						session.requestNewReadPermissions(newPermissionsRequest);
					} else {
						Request.executeMeRequestAsync(session,
								new Request.GraphUserCallback() {

									@Override
									public void onCompleted(GraphUser user,
											Response response) {
										// A null user means the me request returned no profile, so
										// the callback gets "error" and the flag is cleared.
										if (user != null) {
											EvlemexPreferences pref = EvlemexPreferences.getEvlemexPreference(mActivity);
											pref.setFbAccessToken(session.getAccessToken());
										  //save the session info in the preference
											faceBookCallBack.onSuccess(user.getInnerJSONObject().toString());
											Constants.fbLogin = true;
										} else {
											faceBookCallBack.onError("error");
											Constants.fbLogin = false;
										}
									}
								});
					}
				}
			}
		});
	}

	public void postOnWall(Activity activity, String msg) {
		try {
			Session session = Session.getActiveSession();
			
			// With no active session nothing is posted, and the callback is told "session_null".
			if (session != null) {
				Bundle postParams = new Bundle();
				postParams.putString("message", msg);

				/** make the API call */
				Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
					}

					
				});
				
				
				// Runs the request off the main thread.
				RequestAsyncTask task = new RequestAsyncTask(request);
				  task.execute();
			}else{
				faceBookCallBack.onError("session_null");
			}
			
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	public void fbLogout(){
		Session session = Session.getActiveSession();
		// Closes the session and clears its cached token, then drops the shared instance so the
		// next getInstance starts fresh.
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
		
		fbservice = null;
	}
	
	
}
