package com.evlemex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlemex.EvlemexApplication;

/**
 * 
 * To store and retrieve user data locally i.e application wide
 * 
 */
public class EvlemexPreferences {

	/**
	 * One instance per process; both factory methods create it on first use and afterwards return
	 * it unchanged.
	 */
	private static EvlemexPreferences evlemexPreferences;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private EvlemexPreferences(Context context) {
		// This file name is the on-disk identity of every value below; changing it starts from
		// empty. MODE_PRIVATE limits access to this app.
		preferences = context.getSharedPreferences("Evlemex Prefrences",
				Context.MODE_PRIVATE);

		// One editor is created here and shared by every setter; each setter commits at once, so
		// its value is on disk when the call returns.
		editor = preferences.edit();
	}

	/**
	 * The context is only used on the first call to either factory.
	 */
	public static EvlemexPreferences getEvlemexPreference(Context context) {
		if (evlemexPreferences == null) {
			evlemexPreferences = new EvlemexPreferences(context);
		}
		return evlemexPreferences;

	}
	
	/**
	 * The argument is not used; the instance is built from the application context unless the
	 * other overload already created it.
	 */
	public static EvlemexPreferences getEvlemexPreference(Runnable activity) {
		if (evlemexPreferences == null) {
			evlemexPreferences = new EvlemexPreferences(EvlemexApplication.getInstance().getApplicationContext());
		}
		return evlemexPreferences;

	}

	/**
	 * To set the value of login
	 * 
	 * @param login boolean value whether user is logged in or not 
	 */
	public void setLogin(boolean login) {
		editor.putBoolean("login", login);
		editor.commit();
	}

	/**
	 * 
	 * @return whether user is logged in or not
	 */
	public boolean getLogin() {
		return preferences.getBoolean("login", false);
	}

	/**
	 * To set the time for app running first time or not after installation
	 * 
	 * @param firstTime indicating app running first time or not
	 */
	public void setFirstTime(boolean firstTime) {
		editor.putBoolean("firstTime", firstTime);
		editor.commit();
	}
	/**
	 * return True if application running first time otherwise false
	 * @return
	 */
	public boolean getFirstTime() {
		// Returns false on a fresh install until setFirstTime(true) has been called.
		return preferences.getBoolean("firstTime", false);
	}

	/**
	 * To store whether the device setup has been done
	 * @param login boolean value to set 
	 */
	public void setdeviceSetup(boolean login) {
		editor.putBoolean("devicesetup", login);
		editor.commit();
	}

	/**
	 * To get whether the device setup has been done
	 * @return boolean value to get
	 */
	public boolean getdeviceSetup() {
		return preferences.getBoolean("devicesetup", false);
	}

	/**
	 * to set the Google plus Access token for later usage in the application 
	 * @param access_token 
	 */
	public void setGpAccessToken(String access_token) {
		editor.putString("google_access_token", access_token);
		editor.commit();
	}

	/**
	 * to get the google plus access token 
	 * @return stored google plus access token
	 */
	public String getGpAccessToken() {
		return preferences.getString("google_access_token", "");
	}

	/**
	 * to set the google plus user id for later use in the application
	 * @param id
	 */
	public void setGpId(String id) {
		editor.putString("id", id);
		editor.commit();

	}
	
	/**
	 * For getting the email id after having successful login in App
	 * @return
	 */
	public String getGpEmail() {
		return preferences.getString("email", "");
	}
	
	/**
	 * For storing the email id after having successful login in App
	 * @param email id
	 */
	public void setGpEmail(String email) {
		editor.putString("email", email);
		editor.commit();

	}

	/**
	 * To get the Google plus id which stored during successful account login 
	 * @return google plus user id
	 */
	public String getGpId() {
		return preferences.getString("id", "");

	}
	
	/**
	 * To set the Facebook access token for later usage in the application 
	 * @param access_token 
	 */
	public void setFbAccessToken(String access_token) {
		editor.putString("fb_access_token", access_token);
		editor.commit();
	}
	
	/**
	 * To get the facebook access token 
	 * @return the facebook access token 
	 */
	public String getFbAccessToken() {
		return preferences.getString("fb_access_token", "");
	}

	public void setFbId(String id) {
		editor.putString("id", id);
		editor.commit();

	}
	/**
	 * To get the facebook id which used for login in the application 
	 * @return facebook id 
	 */
	public String getFbId() {
		return preferences.getString("id", "");

	}
	
	/**
	 * To store the user id which used for login into the application
	 * @param user_id
	 */
	public void setUserId(int user_id){
		editor.putInt("user_id", user_id);
		editor.commit();
	}

	/**
	 * To get the user id used during login in the application
	 * @return the user id of login id
	 */
	public int getUserId(){
		// Returns -1 when no user id has been stored.
		return preferences.getInt("user_id", -1);
	}

	/**
	 * To set the session id for login user for later use in the application
	 * @param user_id
	 */
	public void setSessionId(String user_id){
		editor.putString("session_id", user_id);
		editor.commit();
	}

	/**
	 * To get the session of logged in user 
	 * @return session id
	 */
	public String getSessionId(){
		// Defaults to "0", not "", when no session id has been stored.
		return preferences.getString("session_id", "0");
	}

	/**
	 * To store user name of login id for later use in the application
	 * @param user_name
	 */
	public void setUsername(String user_name){
		editor.putString("user_name", user_name);
		editor.commit();
	}
	
	/**
	 * To get the name of login user during successful login in the application
	 * @return the name of the login user
	 */
	public String getUsername(){
		return preferences.getString("user_name", "");
	}

	/**
	 * To store the IMEI number of the device for later usage in the application
	 * @param imei
	 */
	public void setIMEI(String imei){
		editor.putString("imei", imei);
		editor.commit();
	}
	
	/**
	 * To get the imei number of the using device for later use in the application
	 * @return imei number of the mobile device 
	 */
	public String getIMEI(){
		return preferences.getString("imei", "");
	}
	
	/**
	 * To store the last sync time
	 * @param syncTime
	 */
	public void setLastSyncingPM(String syncTime) {
		editor.putString("syncTimePm", syncTime);
		editor.commit();
	}

	/**
	 * To get the last stored sync time
	 * @return the last sync time
	 */
	public String getLastSyncingPM() {
		return preferences.getString("syncTimePm", "");
	}
	
	/**
	 * To set the value when user app load first time after login
	 * @param loaded value 
	 */
	public void setLoaded(boolean loaded) {
		editor.putBoolean("loaded", loaded);
		editor.commit();
	}

	/**
	 * To get that whether the app loaded first time or not after successfully login 
	 * @return true if loaded first time otherwise false 
	 */
	public boolean isLoaded() {
		return preferences.getBoolean("loaded", false);
	}

	
	public void setTupelotarget(int target) {
		editor.putInt("tupelotarget", target);
		editor.commit();
	}
	
	
	/**
	 * to get the evlemex target which set by user 
	 * @return
	 */
	public int getTupelotarget() {
		// Reads the value written by setTupelotarget(int); 0 when never set.
		return preferences.getInt("tupelotarget", 0);
	}
	
	/**
	 * to store the path of user profile pic
	 * @param url of the profile pic
	 */
	public void setEvlemexProfilePic(String url) {
		editor.putString("imagepath", url);
		editor.commit();
	}

	/**
	 * to get the path value of the profile pic stored 
	 * @return
	 */
	public String getEvlemexProfilePic() {
		// Unlike the other string getters, returns null when no path has been stored.
		return preferences.getString("imagepath", null);
	}
	
	/**
	 * to set the maximum steps taken by the user
	 * @param steps
	 */
	public void setMaxSteps(int steps) {
		editor.putInt("maxsteps", steps);
		editor.commit();
	}
	
	/**
	 * Reads the value written by setMaxSteps(int); 0 when never set.
	 */
	public int getMaxSteps() {
		return preferences.getInt("maxsteps", 0);
	}
	

	public void setTotalMyMiles(int steps) {
		editor.putInt("totalmymiles", steps);
		editor.commit();
	}
	
	/**
	 * Reads the value written by setTotalMyMiles(int); 0 when never set.
	 */
	public int getTotalMyMiles() {
		return preferences.getInt("totalmymiles", 0);
	}
	
	
	public void setTotalFriends(int steps) {
		editor.putInt("totalfriends", steps);
		editor.commit();
	}
	
	/**
	 * Reads the value written by setTotalFriends(int); 0 when never set.
	 */
	public int getTotalFriends() {
		return preferences.getInt("totalfriends", 0);
	}
	
	public void setTotalSteps(int steps) {
		editor.putInt("totalsteps", steps);
		editor.commit();
	}
	
	/**
	 * Reads the value written by setTotalSteps(int); 0 when never set.
	 */
	public int getTotalSteps() {
		return preferences.getInt("totalsteps", 0);
	}
	
	/**
	 * Reads any string key; a missing key yields "".
	 */
	public String getString(String key){
		return preferences.getString(key, "");
	}
}
