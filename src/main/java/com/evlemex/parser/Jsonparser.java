/*
 * Turns one server response string into app state: the constructor parses it once into jsonObject,
 * and each public reader picks the fields that belong to one kind of call. Most readers step into
 * the "#data" object and then either return a value, write to EvlemexPreferences, or build beans
 * and store them through the shared Constants.databaseHelper, creating that helper with
 * OpenHelperManager when it is still null. Every reader catches its own exceptions and falls back
 * to a default (null, false, "-3" or nothing stored) instead of throwing. The error readers turn
 * the response status into short code strings that a caller can check.
 */
package com.evlemex.parser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.R;
import com.evlemex.beans.AddGoalBean;
import com.evlemex.beans.CaloryBeans;
import com.evlemex.beans.DeviceBean;
import com.evlemex.beans.LeaderBoardBean;
import com.evlemex.beans.PersonalDataBean;
import com.evlemex.beans.ProfileBean;
import com.evlemex.beans.ScaleSummaryBeans;
import com.evlemex.beans.StepsBeans;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.preferences.EvlemexPreferences;

import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jsonparser {
	private final String TAG = Jsonparser.class.getName();
	/**
	 * Stays null after the no-arg constructor or a failed parse; readers that use it then throw
	 * NullPointerException inside their own try and return their default. getGoogleOtherInfo reads
	 * only its argument, so it also works on an instance built with the no-arg constructor.
	 */
	private JSONObject jsonObject;

	public Jsonparser(String object) {
		super();
		try {
			// A malformed string is only printed here, so a bad payload shows up later as every
			// reader's fallback value.
			jsonObject = new JSONObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Jsonparser() {
		super();
	}

	public String getLoginInfo() {

		return null;
	}

	/**
	 * Parse json object for sign up details
	 * 
	 * @param mContext
	 * 
	 * @return
	 */
	public String getSignUpInfo(Context mContext) {
		EvlemexPreferences preferences = EvlemexPreferences
				.getEvlemexPreference(mContext);
		try {
			// Preferences are written one by one, so a missing "userId" leaves the new session id
			// stored while the login flag stays unset. The method returns null on success and on
			// failure.
			JSONObject dataObject = jsonObject.getJSONObject("#data");
			preferences.setSessionId(dataObject.getString("sessid"));
			JSONObject userObject = dataObject.getJSONObject("user");
			preferences.setUserId(userObject.getInt("userId"));
			preferences.setUsername(userObject.getString("userName"));
			preferences.setLogin(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * parse json object for sign in deatil
	 * 
	 * @param mContext
	 * @return
	 */
	public boolean getSignIn(Context mContext) {
		EvlemexPreferences preferences = EvlemexPreferences
				.getEvlemexPreference(mContext);
		try {
			JSONObject dataObject = jsonObject.getJSONObject("#data");
			String sessid = dataObject.getString("sessid");
			preferences.setSessionId(sessid);
			JSONObject userObject = dataObject.getJSONObject("user");
			preferences.setUserId(userObject.getInt("userId"));
			preferences.setUsername(userObject.getString("userName"));
			// loaded userdevice
			if (!userObject.isNull("userDevices")) {
				JSONArray jsonArray = userObject.getJSONArray("userDevices");
				// Devices are stored only when Constants.databaseHelper already exists; this
				// method never creates it.
				parsedevice(jsonArray);
			}
			// The login flag is set before the IMEI check, so a sign-in with a mismatched or
			// missing IMEI list leaves login true but returns false.
			preferences.setLogin(true);
			/**
			 * check proper imei or not
			 */
			if (!userObject.isNull("userImei")) {
				JSONArray jsonArray = userObject.getJSONArray("userImei");
				// The method returns true only here, when "userImei" is present and holds this
				// phone's IMEI; without that key it falls through to false.
				return checkImei(jsonArray, mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * check imei from server and phone whether it is same or not
	 * 
	 * @param jsonArray
	 * @param mContext
	 * @return
	 */
	private boolean checkImei(JSONArray jsonArray, Context mContext) {
		// Scans the server list in order with an exact, case-sensitive equals and stops at the
		// first match; an empty array gives false. If getImei returns null, equals throws inside
		// the try and the result is false.
		boolean imeiflag = false;
		String imeiPhone = new Helper().getImei(mContext);
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				String imei = jsonArray.getString(i);
				if (imeiPhone.equals(imei)) {
					imeiflag = true;
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imeiflag;
	}

	/**
	 * Method to parse error code
	 * 
	 * @return
	 */
	public String getError() {
		// Gives "0" when "#data" has no "#error" (absent or null) and otherwise returns the
		// "#message" text itself, not the error value. A set "#error" without "#message", or a
		// missing "#data", ends in "-3".
		String errorCode = null;
		try {
			JSONObject object = jsonObject.getJSONObject("#data");
			if (object.isNull("#error")) {
				errorCode = "0";
			} else {
				errorCode = object.getString("#message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorCode = "-3";
		}
		return errorCode;
	}

	/**
	 * Method to parse error code for get personal details
	 * 
	 * @return
	 */
	public String getErrorCodePersonalDetail() {
		String errorCode = null;
		try {
			// Reads "#error" from the top level, not from "#data": true gives "1", false gives
			// "0", and an absent or non-boolean value gives "-3".
			errorCode = jsonObject.getBoolean("#error") ? "1" : "0";
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = "-3";
		}
		return errorCode;
	}

	/**
	 * Method the parse error code for add device call
	 * 
	 * @return
	 */
	public String getErrorCodeAddDevice() {
		try {
			JSONObject object = jsonObject.getJSONObject("#data");
			// An "added" flag wins over any message: true maps to "0", false to "1".
			if (!object.isNull("added")) {
				return object.getBoolean("added") ? "0" : "1";
			} else {
				if (!object.isNull("#message")) {
					String error = object.getString("#message");
					// Only these three message values map to "2", "3" and "4"; for example
					// {"#data":{"#message":"593"}} returns "3". Any other message, no message, or
					// a parse error ends in "-3".
					if (error.equals("793")) {
						return "2";
					} else if (error.equals("593")) {
						return "3";
					} else if (error.equals("693")) {
						return "4";

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "-3";

	}

	/**
	 * Method to parse error code for remove method
	 * 
	 * @return
	 */
	public boolean getErrorCodeRemoveDevice() {
		try {
			JSONObject object = jsonObject.getJSONObject("#data");
			// Returns true only for "removed": true; an absent flag, false, or a parse error all
			// give false.
			if (!object.isNull("removed")) {
				return object.getBoolean("removed") ? true : false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Method to get google information
	 * 
	 * @return
	 */

	public String getGoogleOtherInfo(JSONObject object, Activity activity) {
		String userFirstName = null;
		EvlemexPreferences evlemexPreferences = EvlemexPreferences
				.getEvlemexPreference(activity);
		try {
			if (!object.isNull("email")) {
				String gp_email = object.getString("email");
				// "given_name" is read before the email is saved, so an object with "email" but no
				// "given_name" throws here, stores no email and returns null. The exception is
				// swallowed without logging.
				userFirstName = object.getString("given_name");
				evlemexPreferences.setGpEmail(gp_email);
			}
		} catch (Exception e) {
		}
		return userFirstName;

	}

	/**
	 * Method to parse all userGoal call from the server
	 * 
	 * @param userID
	 */
	public void getUserGoalResponse(int userID, Context context) {
		try {
			AddGoalBean mGoalBean = null;
			JSONObject jsonFinalData = jsonObject.getJSONObject("#data");
			// A missing "userGoal" key throws and nothing is stored; only the first array element
			// is used and any others are ignored.
			JSONArray jsonArray = jsonFinalData.getJSONArray("userGoal");
			if (jsonArray.length() > 0) {
				JSONObject jsonObjectNew = jsonArray.getJSONObject(0);
				String steps = jsonObjectNew.getString("steps");
				String calories = jsonObjectNew.getString("calories");
				long distance = jsonObjectNew.getLong("distance");
				String weight = jsonObjectNew.getString("weight");
				if (Constants.databaseHelper == null) {
					Constants.databaseHelper = OpenHelperManager
							.getHelper(context.getApplicationContext(),
									DatabaseHelper.class);
				}
				mGoalBean = new AddGoalBean(userID, steps, calories, distance,
						weight, "0");
			} else {
				// With an empty array a goal is still written, holding these fixed defaults for
				// the user.
				mGoalBean = new AddGoalBean(userID, "0", "0", 0, "65", "0");
			}
			// Creates the shared helper on first use so the empty-array branch can store its
			// default goal too; later readers reuse the same Constants.databaseHelper.
			if (Constants.databaseHelper == null) {
				Constants.databaseHelper = OpenHelperManager
						.getHelper(context.getApplicationContext(),
								DatabaseHelper.class);
			}
			int i = Constants.databaseHelper.addGoal(mGoalBean);
			Log.i(TAG, "User Goal DB Update :i" + i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to parse global leadership board call;
	 * 
	 * @return
	 */
	public ArrayList<LeaderBoardBean> getLeaderboardList(Context context) {
		ArrayList<LeaderBoardBean> arr = new ArrayList<LeaderBoardBean>();
		LeaderBoardBean lead = null;
		try {
			JSONObject jsonFinalObject = jsonObject.getJSONObject("#data");
			String rank = jsonFinalObject.optString("global_rank");
			SharedPreferences prefs = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
			// A missing or non-numeric "global_rank" makes parseInt throw, so the list comes back
			// empty without reading "global". The rank is written with commit, which saves
			// synchronously.
			prefs.edit().putInt("global_rank", Integer.parseInt(rank))
					.commit();
			// optJSONArray yields null when "global" is absent, which also returns the empty list.
			JSONArray jsonArray = jsonFinalObject.optJSONArray("global");
			if (jsonArray != null) {

				for (int i = 0; i < jsonArray.length(); i++) {
					lead = new LeaderBoardBean();
					// This local shadows the field; inside the loop it refers to one leaderboard
					// entry.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Each entry field is optional; an absent or null one leaves the bean's
					// default in place.
					if (!jsonObject.isNull("position")) {
						lead.setPosition(jsonObject.getString("position"));
					}
					if (!jsonObject.isNull("UserID")) {
						lead.setUserID(jsonObject.getString("UserID"));
					}
					if (!jsonObject.isNull("userName")) {
						lead.setUserName(jsonObject.getString("userName"));
					}
					if (!jsonObject.isNull("userAvatarURL")) {
						lead.setUserAvatarURL(jsonObject
								.getString("userAvatarURL"));
					}
					if (!jsonObject.isNull("steps")) {
						lead.setSteps(jsonObject.getString("steps"));
					}
					// If an entry fails to parse, the catch returns the entries collected before
					// it, so a partial list is possible.
					arr.add(lead);
				}
				return arr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;

	}

	/**
	 * Method to parse gethealth information of user
	 * 
	 * @param userID
	 */
	public void getHealthResponse(int userID, Context context,
			String profileJson) {
		try {
			// Merges two responses: gender and birthdate come from the profile JSON passed in,
			// body metrics from this parser's own payload.
			JSONObject profileObject = new JSONObject(profileJson);
			JSONObject profileData = profileObject.getJSONObject("#data");
			JSONObject jsonFinalData = jsonObject.getJSONObject("#data");
			String gender = profileData.getString("userGender");
			if (gender == null) {
				gender = "0";
			} else if (gender.equalsIgnoreCase(context
					.getString(R.string.male))) {
				gender = "0";
			} else if (gender.equalsIgnoreCase(context
					.getString(R.string.female))) {
				gender = "1";
			}

			String height = jsonFinalData.getString("height");
			if (height == null) {
				height = "0";
			}
			String weight = jsonFinalData.getString("weight");
			if (weight == null) {
				weight = "0";
			}
			String steplen = jsonFinalData.getString("stepLength");
			if (steplen == null) {
				steplen = "0";
			}

			// "bodyFat" must be a number or numeric string; if it is missing, getDouble throws and
			// no personal data is written.
			double fat = jsonFinalData.getDouble("bodyFat");
			/**
			 * SQL Lite Db Data
			 */
			PersonalDataBean personalDataBean = new PersonalDataBean(userID,
					gender, height, weight, steplen, fat,
					profileData.getString("userBirthdate"));
			// Both branches store the same bean; the else branch first creates the shared helper.
			if (Constants.databaseHelper != null) {
				int i = Constants.databaseHelper.setPersonalData(personalDataBean);
				Log.i(TAG, "PersonalDataBean DB Update :i" + i);
			} else {
				Constants.databaseHelper = OpenHelperManager.getHelper(
						context.getApplicationContext(),
						DatabaseHelper.class);
				int i = Constants.databaseHelper.setPersonalData(personalDataBean);
				Log.i(TAG, "PersonalDataBean DB Update :i" + i);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to parse step and calorie history and store it in the database
	 * 
	 * @param userID
	 * @param context
	 */
	public void getHistoryDetails(int userID, Context context) {
		// Both "calories" and "steps" arrays are required. Each entry's "date" goes through
		// Helper.convertDateToMillis; calorie points are read as double and step points as int.
		StepsBeans stepsBeans;
		CaloryBeans caloryBeans;
		List<StepsBeans> arraylistSteps = new ArrayList<StepsBeans>();
		List<CaloryBeans> arraylistCalories = new ArrayList<CaloryBeans>();
		JSONObject jsonObjectCalories;
		JSONObject jsonObjectSteps;

		try {

			JSONObject jsonFinalData = jsonObject.getJSONObject("#data");

			JSONArray jsonArrayCalories = jsonFinalData
					.getJSONArray("calories");
			JSONArray jsonArraySteps = jsonFinalData.getJSONArray("steps");
			/**
			 * Calories Parsing
			 */
			int calLength = jsonArrayCalories.length();
			// Both lists are fully built before any database write, so one bad entry in either
			// array means neither steps nor calories are stored.
			for (int i = 0; i < calLength; i++) {

				jsonObjectCalories = jsonArrayCalories.getJSONObject(i);

				String date = jsonObjectCalories.getString("date");
				long sec = new Helper().convertDateToMillis(date);
				/**
				 * SQL Lite Db Data
				 */
				caloryBeans = new CaloryBeans(sec,
						jsonObjectCalories.getDouble("points"), true, userID);
				arraylistCalories.add(caloryBeans);
			}
			/**
			 * Steps Data
			 */
			int stepLength = jsonArraySteps.length();
			if (stepLength > 0) {
				for (int i = 0; i < stepLength; i++) {

					jsonObjectSteps = jsonArraySteps.getJSONObject(i);

					String date = jsonObjectSteps.getString("date");
					long sec = new Helper().convertDateToMillis(date);
					stepsBeans = new StepsBeans(
							jsonObjectSteps.getInt("points"), userID, sec, true);
					arraylistSteps.add(stepsBeans);
				}
			}

			/**
			 * SQL Lite Db Data
			 */
			if (Constants.databaseHelper == null) {
				Constants.databaseHelper = OpenHelperManager.getHelper(
						context.getApplicationContext(),
						DatabaseHelper.class);
			}
			// Steps are written before calories; if the steps write throws, calories are not
			// written.
			Constants.databaseHelper.setSteps(arraylistSteps);
			Constants.databaseHelper.setCalory(arraylistCalories);
			// The logged count is read back from the database, not from the parsed list.
			Log.i(TAG, Constants.databaseHelper.getStepsData(userID).size()
					+ " :steps");
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Method to get the JSON Object for parsingScaleSummary
	 * 
	 * @param userID
	 * @param context
	 */
	public void getScaleSummaryDetails(int userID, Context context) {
		ScaleSummaryBeans scaleSummaryBean;
		List<ScaleSummaryBeans> arraylistScaleSummary = new ArrayList<ScaleSummaryBeans>();
		JSONObject jsonObjectScaleSummary;
		try {
			JSONObject jsonFinalData = jsonObject.getJSONObject("#data");
			JSONArray jsonArrayScaleSummary = jsonFinalData
					.getJSONArray("scale_summary");
			int scaleLength = jsonArrayScaleSummary.length();
			// A single Date is taken before the loop, so every scale row gets the same timestamp:
			// the parse time, not a value from the payload.
			Date date = new Date();
			for (int i = 0; i < scaleLength; i++) {
				jsonObjectScaleSummary = jsonArrayScaleSummary
						.getJSONObject(i);
				// "month" is kept as the server's string; "weight", "fat" and "muscle" must all be
				// numeric or the whole batch is dropped.
				String month = jsonObjectScaleSummary.getString("month");
				/**
				 * SQL Lite Db Data
				 */
				scaleSummaryBean = new ScaleSummaryBeans(
						month,
						jsonObjectScaleSummary.getDouble("weight"),
						jsonObjectScaleSummary.getDouble("fat"),
						jsonObjectScaleSummary.getDouble("muscle"),
						date.getTime(), userID);
				arraylistScaleSummary.add(scaleSummaryBean);
			}
			/**
			 * SQL Lite Db Data
			 */
			if (Constants.databaseHelper == null) {
				Constants.databaseHelper = OpenHelperManager.getHelper(
						context.getApplicationContext(),
						DatabaseHelper.class);
			}
			Constants.databaseHelper.setScaleSummary(arraylistScaleSummary);
			Log.i(TAG,
					Constants.databaseHelper.getScaleSummary(userID).size()
							+ " :scaleSummary");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method to parse device data
	 * 
	 * @param jsonArray
	 */
	private void parsedevice(JSONArray jsonArray) {
		try {
			DeviceBean mBean = null;
			JSONObject jsonObject = null;
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				jsonObject = jsonArray.getJSONObject(i);
				// The "devices" value must be a decimal string for Long.parseLong. A non-numeric
				// one throws NumberFormatException, which this catch for JSONException does not
				// handle, so it reaches getSignIn's catch and skips its login flag and IMEI check.
				String serial = jsonObject.getString("devices");
				long decodeSerial = HMM_api.HMM_serialDecodePM(Long
						.parseLong(serial));
				Log.i(TAG, decodeSerial + "");
				// The serial decoded by HMM_serialDecodePM is stored as a decimal string together
				// with "devType".
				mBean = new DeviceBean(jsonObject.getString("devType"),
						decodeSerial + "");
				// Without an existing helper, each parsed device is silently not stored.
				if (Constants.databaseHelper != null) {
					Constants.databaseHelper.setDevices(mBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to Profileinformation
	 */
	public void getProfileInfo(Context context) {
		// Every key read below is required; a missing one aborts the method, possibly after the
		// avatar URL has already been saved to preferences.
		try {
			JSONObject profileData = jsonObject.getJSONObject("#data");
			ProfileBean bean = new ProfileBean();
			bean.setUserId(profileData.getInt("userId"));
			bean.setUserName(profileData.getString("userName"));
			bean.setUserAvatarURL(profileData.getString("userAvatarURL"));
			EvlemexPreferences preferences = EvlemexPreferences
					.getEvlemexPreference(context);
			preferences.setEvlemexProfilePic(profileData
					.getString("userAvatarURL"));
			bean.setUserCity(profileData.getString("userCity"));
			bean.setUserFirstname(profileData.getString("userFirstname"));
			bean.setUserLastname(profileData.getString("userLastname"));
			bean.setUserBirthdate(profileData.getString("userBirthdate"));
			String gender = profileData.getString("userGender");
			// Same gender mapping as getHealthResponse: a case-insensitive match with the
			// localized strings gives "0" or "1", and other values pass through.
			if (gender.equalsIgnoreCase(context.getString(R.string.male))) {
				gender = "0";
			} else if (gender.equalsIgnoreCase(context
					.getString(R.string.female))) {
				gender = "1";
			}
			bean.setUserGender(gender);
			bean.setUserZip(profileData.getString("userZip"));
			bean.setUserStreet(profileData.getString("userStreet"));
			bean.setUserStreetNum(profileData.getString("userStreetNum"));
			bean.setStepLength(profileData.getString("stepLength"));
			bean.setUserCountry(profileData.getString("userCountry"));
			bean.setUserMail(profileData.getString("userMail"));
			if (Constants.databaseHelper == null) {
				Constants.databaseHelper = OpenHelperManager.getHelper(
						context.getApplicationContext(),
						DatabaseHelper.class);
			}
			Constants.databaseHelper.setProfile(bean);
			// The loaded flag is set only after the profile row has been stored.
			preferences.setLoaded(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * method of get force response of forget password
	 * 
	 * @return
	 */
	public boolean forgetPassword() {
		boolean forgetcode = false;
		try {
			// Here "#data" itself is the boolean; any other shape gives false without logging.
			forgetcode = jsonObject.getBoolean("#data");
		} catch (Exception e) {

		}
		return forgetcode;
	}

	/**
	 * method of get the fid of uploaded profile image
	 * 
	 * @return
	 */
	public String getProfileImagefid() {
		String fid = null;
		try {
			JSONObject dataObject = jsonObject.getJSONObject("#data");
			// Returns null when "#data" or "fid" is missing.
			fid = dataObject.getString("fid");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return fid;
	}

	/**
	 * method of get the url of uploaded profile image
	 * 
	 * @return
	 */
	public String getProfileImageUrl() {
		String url = null;
		try {
			JSONObject dataObject = jsonObject.getJSONObject("#data");
			// Returns null when "#data" or "path" is missing.
			url = dataObject.getString("path");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return url;
	}

	/**
	 * method to get user profile stats
	 * 
	 * @param context
	 */
	public void getUserProfileStats(Context context) {
		JSONObject maxSteps;
		JSONObject miles;
		JSONObject friends;
		JSONObject totalsteps;
		EvlemexPreferences preferences;
		try {
			// Here "#data" is an array of single-key objects; indices 1 to 4 are read and index 0
			// is ignored, so fewer than five elements aborts the method.
			JSONArray jsonArray = jsonObject.getJSONArray("#data");
			maxSteps = jsonArray.getJSONObject(1);
			miles = jsonArray.getJSONObject(2);
			friends = jsonArray.getJSONObject(3);
			totalsteps = jsonArray.getJSONObject(4);
			preferences = EvlemexPreferences.getEvlemexPreference(context);
			// Values are read as strings and then parsed, so both "900" and 900 work but a decimal
			// such as 12.5 throws. For example
			// [{},{"maxSteps":"900"},{"totalMyMiles":"3"},{"NumberOfFriends":"2"},{"totalSteps":"5000"}]
			// stores 900, 3, 2 and 5000.
			preferences.setMaxSteps(Integer.parseInt(maxSteps
					.getString("maxSteps")));
			preferences.setTotalMyMiles(Integer.parseInt(miles
					.getString("totalMyMiles")));
			preferences.setTotalFriends(Integer.parseInt(friends
					.getString("NumberOfFriends")));
			preferences.setTotalSteps(Integer.parseInt(totalsteps
					.getString("totalSteps")));
			// Preferences are written in order, so a failure part way leaves the earlier values
			// updated and the loaded flag unset.
			preferences.setLoaded(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to get leaderboard steps stats
	 * 
	 * @param context
	 */
	public void getStepsLeaderboardStats(Context context) {
		JSONObject maxSteps;
		JSONObject miles;
		JSONObject friends;
		JSONObject totalsteps;
		EvlemexPreferences preferences;
		try {
			// Parses the same array layout as getUserProfileStats and overwrites the same
			// preference values, including the loaded flag.
			JSONArray jsonArray = jsonObject.getJSONArray("#data");

			maxSteps = jsonArray.getJSONObject(1);
			miles = jsonArray.getJSONObject(2);
			friends = jsonArray.getJSONObject(3);
			totalsteps = jsonArray.getJSONObject(4);
			preferences = EvlemexPreferences.getEvlemexPreference(context);
			preferences.setMaxSteps(Integer.parseInt(maxSteps
					.getString("maxSteps")));
			preferences.setTotalMyMiles(Integer.parseInt(miles
					.getString("totalMyMiles")));
			preferences.setTotalFriends(Integer.parseInt(friends
					.getString("NumberOfFriends")));
			preferences.setTotalSteps(Integer.parseInt(totalsteps
					.getString("totalSteps")));
			preferences.setLoaded(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
