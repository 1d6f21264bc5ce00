/*
 * Drives the profile flows against the backend: loading a user's data after sign-in, entering
 * personal details with unit conversions, setting goals on seek bars, profile statistics, editing
 * the profile with a birth date and picture, and choosing weight units. Each test signs up a new
 * user through NetworkCall and Jsonparser and puts data on the server where it needs some. It then
 * builds the screen with Robolectric, drives its views and checks Constants.databaseHelper, the
 * preferences and what the server returns. Background work is awaited with waitFor or by idling
 * the main looper. Tests that need a refused request overwrite the stored session id with one the
 * server does not know.
 */
package com.evlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlemex.async.GetUserProfileStats;
import com.evlemex.beans.AddGoalBean;
import com.evlemex.beans.CaloryBeans;
import com.evlemex.beans.PersonalDataBean;
import com.evlemex.beans.ProfileBean;
import com.evlemex.beans.StepsBeans;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.fragment.MyProfileFragment;
import com.evlemex.helper.Constants;
import com.evlemex.network.NetworkCall;
import com.evlemex.numberpicker.NumberPicker;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTest {

	/** Signs a new user up on the backend through the app's own call and parser; returns the preferences. */
	private static EvlemexPreferences signUp(String name) {
		// The parser stores the new session id and user id in the preferences, which are read back
		// on the next line.
		new Jsonparser(new NetworkCall().signup(name, name + "@example.org", "pw")).getSignUpInfo(app());
		return EvlemexPreferences.getEvlemexPreference(app());
	}

	private static Intent started(Activity activity) throws Exception {
		// Waits until a start has been recorded, then consumes it, so a later call sees the next
		// start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static JSONObject backendData(String answer) throws Exception {
		// Every backend answer used here carries its payload under "#data".
		return new JSONObject(answer).getJSONObject("#data");
	}

	@Test
	public void loadingStoresTheUsersDataAndOpensHome() throws Exception {
		EvlemexPreferences p = signUp("loader");
		String s = p.getSessionId(), u = p.getUserId() + "";
		NetworkCall net = new NetworkCall();
		// The seeded profile has goals of 9000 steps, 400 and 6000, personal data of 180, 80 and
		// step length 75, and a male profile in Bonn born 1990-02-03.
		net.addUserGoal(s, u, "9000", "400", "6000", "0", "0");
		net.addPersonalDetails(s, u, "180", "80", "75");
		net.getSaveProfile(s, u, "Male", "Bonn", "Ann", "Lee", "DE", "1990-02-03", null);
		// Seconds rounded down to the whole hour, for example 7250 / 3600 × 3600 = 7200, so the
		// stored timestamp can be compared exactly.
		long t = System.currentTimeMillis() / 1000 / 3600 * 3600;
		// Uploads one step row and one calorie row at time t for device type "101".
		net.setPMDeviceData(u, s, "101", "1", "123", Collections.singletonList(new StepsBeans(500, p.getUserId(), t, false)),
				Collections.singletonList(new CaloryBeans(t, 20.5, false, p.getUserId())));

		LoadingUserData loading = Robolectric.buildActivity(LoadingUserData.class).setup().get();
		// The assertions that follow read the database without waiting, so everything is already
		// stored by the time HomeActivity starts.
		assertEquals(HomeActivity.class.getName(), started(loading).getComponent().getClassName());
		int id = p.getUserId();
		assertEquals(500, Constants.databaseHelper.getStepsData(id).get(0).getSteps());
		assertEquals(t, Constants.databaseHelper.getStepsData(id).get(0).getTimestamp());
		assertEquals(20.5, Constants.databaseHelper.getCalories(id).get(0).getCalory(), 0);
		assertEquals("9000", Constants.databaseHelper.getGoal(id).getSteps());
		PersonalDataBean health = Constants.databaseHelper.getPersonalData(id);
		assertEquals("75", health.getSteplen());
		// The profile's "Male" is stored as "0" in the personal data.
		assertEquals("0", health.getGender());
		assertEquals("1990-02-03", health.getbDate());
		assertEquals("Bonn", Constants.databaseHelper.getProfile(id).getUserCity());
		// isLoaded records that the download finished, which the failure test below shows stays
		// false.
		assertTrue(p.isLoaded());

		// a newer database version keeps the stored rows
		Constants.databaseHelper.onUpgrade(Constants.databaseHelper.getWritableDatabase(),
				Constants.databaseHelper.getConnectionSource(), 1, 2);
		assertEquals(500, Constants.databaseHelper.getStepsData(id).get(0).getSteps());
	}

	/** Without a network, or when the download fails, the loading screen says so and closes. */
	@Test
	public void loadingThatCannotLoadClosesWithAMessage() throws Exception {
		EvlemexPreferences p = signUp("unloaded");
		// The server does not know this session id, so the download fails.
		p.setSessionId("gone");
		LoadingUserData failed = Robolectric.buildActivity(LoadingUserData.class).setup().get();
		// The failure is reported from the background, so the test waits for the screen to finish.
		waitFor(() -> failed.isFinishing());
		assertEquals(failed.getString(R.string.universal_err), ShadowToast.getTextOfLatestToast());
		// A failed load closes the screen and does not open HomeActivity.
		assertNull(shadowOf(failed).getNextStartedActivity());
		assertFalse(p.isLoaded());

		// With no active network, the screen finishes right away during setup, before any request
		// is made.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoadingUserData offline = Robolectric.buildActivity(LoadingUserData.class).setup().get();
		assertTrue(offline.isFinishing());
		assertEquals(offline.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void personalDetailsPickedInFeetAndPoundsAreSavedInCmAndKg() throws Exception {
		EvlemexPreferences p = signUp("picker");
		PersonalDetailActivity a = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
		// conversions round the whole value: 182.6 cm is 5.99 ft, 6 ft 0 in; 152.1 lbs is 68.99 kg, 69.0
		a.findViewById(R.id.etHeight).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Sets the two wheels: 182 and 6 make 182.6 cm, which is then shown in feet and inches.
		pick(d, 182, 6);
		d.findViewById(R.id.incheUnit).performClick();
		d.findViewById(R.id.submitBtn).performClick();
		assertEquals("6 feet 0 inch", ((TextView) a.findViewById(R.id.etHeight)).getText().toString());
		a.findViewById(R.id.et_weight).performClick();
		d = ShadowDialog.getLatestDialog();
		// Weight is picked in pounds as 152.1 and then switched to kilograms before it is
		// submitted.
		d.findViewById(R.id.lbsUnit).performClick();
		pick(d, 152, 1);
		d.findViewById(R.id.kgUnit).performClick();
		d.findViewById(R.id.submitBtn).performClick();
		assertEquals("69 kg", ((TextView) a.findViewById(R.id.et_weight)).getText().toString());

		a.findViewById(R.id.etHeight).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.incheUnit).performClick(); // 170.2 cm shown as 5 ft 7 in
		d.findViewById(R.id.submitBtn).performClick();
		assertEquals("5 feet 7 inch", ((TextView) a.findViewById(R.id.etHeight)).getText().toString());
		a.findViewById(R.id.et_weight).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.lbsUnit).performClick(); // 64.0 kg shown as 141.1 lbs
		d.findViewById(R.id.submitBtn).performClick();
		assertEquals("141 lbs", ((TextView) a.findViewById(R.id.et_weight)).getText().toString());
		a.findViewById(R.id.tvStepLen).performClick(); // estimated from the height: 0.46 x 170.2 cm for a man
		// Accepts the estimated step length: 0.46 × 170.2 = 78.29, stored below as "78".
		ShadowDialog.getLatestDialog().findViewById(R.id.submitBtn).performClick();
		a.findViewById(R.id.btnDone).performClick();

		assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
		PersonalDataBean stored = Constants.databaseHelper.getPersonalData(p.getUserId());
		// Height and weight are stored as whole numbers in centimetres and kilograms, so 170.2
		// becomes "170" and 64.0 becomes "64".
		assertEquals("170", stored.getHeight());
		assertEquals("64", stored.getWeight());
		assertEquals("78", stored.getSteplen());
		// Gender "0" is also written to the app's default shared preferences.
		assertEquals("0", app().getSharedPreferences(app().getPackageName(), 0).getString("gender", null));
		JSONObject health = backendData(new NetworkCall().getHealthInfo(p.getSessionId(), p.getUserId() + ""));
		assertEquals("170", health.getString("height"));
		assertEquals("78", health.getString("stepLength"));
	}

	/**
	 * Sets the whole and decimal wheels of the metric picker; for example, 182 and 6 give 182.6.
	 */
	private static void pick(Dialog d, int whole, int fraction) {
		((NumberPicker) d.findViewById(R.id.metricValueBeforeDecimalPicker)).setCurrent(whole);
		((NumberPicker) d.findViewById(R.id.metricValueAfterDecimalPicker)).setCurrent(fraction);
	}

	@Test
	public void personalDetailsRefusedByTheServerStayOnTheScreen() throws Exception {
		EvlemexPreferences p = signUp("expired");
		p.setSessionId("gone");
		PersonalDetailActivity a = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
		a.findViewById(R.id.btnDone).performClick(); // nothing picked yet
		assertEquals(a.getString(R.string.provideData), ShadowToast.getTextOfLatestToast());
		// Each field's dialog is submitted with its starting values, which is enough for Done to
		// send the data to the server.
		for (int field : new int[] { R.id.etHeight, R.id.et_weight, R.id.tvStepLen }) {
			a.findViewById(field).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.submitBtn).performClick();
		}
		a.findViewById(R.id.btnDone).performClick();
		// The server refuses the unknown session, and the error toast appears from the background.
		waitFor(() -> a.getString(R.string.addpersonal_server_err).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		// When the server refuses, no personal data is stored locally and no screen is opened.
		assertNull(Constants.databaseHelper.getPersonalData(p.getUserId()));
	}

	@Test
	public void goalsSetOnTheBarsAreSavedAndAChangedGoalReplacesThem() throws Exception {
		EvlemexPreferences p = signUp("goals");
		AddGoalActivity a = Robolectric.buildActivity(AddGoalActivity.class).setup().get();
		((SeekBar) a.findViewById(R.id.sb_steps)).setProgress(9);
		((SeekBar) a.findViewById(R.id.sb_calorie)).setProgress(40);
		((SeekBar) a.findViewById(R.id.sb_distance)).setProgress(6);
		// Bars 9, 40 and 6 give 9000 steps, 2000 calories and a distance of 6000.
		a.findViewById(R.id.btnDone).performClick();
		assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
		AddGoalBean goal = Constants.databaseHelper.getGoal(p.getUserId());
		assertEquals("9000", goal.getSteps());
		assertEquals("2000", goal.getCalories());
		assertEquals(6000, goal.getDistance());

		// in miles now; the bars open where they were left
		app().getSharedPreferences(app().getPackageName(), 0).edit().putBoolean("is_kms", false).commit();
		// Reopened with miles chosen, the steps bar starts at 9, the 9000 saved above.
		a = Robolectric.buildActivity(AddGoalActivity.class).setup().get();
		assertEquals(9, ((SeekBar) a.findViewById(R.id.sb_steps)).getProgress());
		((SeekBar) a.findViewById(R.id.sb_steps)).setProgress(12);
		((SeekBar) a.findViewById(R.id.sb_distance)).setProgress(3);
		a.findViewById(R.id.btnDone).performClick();
		started(a);
		goal = Constants.databaseHelper.getGoal(p.getUserId());
		// The changed goal replaces the old row instead of adding another.
		assertEquals(1, Constants.databaseHelper.getGoal().size());
		assertEquals("12000", goal.getSteps());
		assertEquals("2000", goal.getCalories()); // the untouched bar keeps its goal
		// Three miles are stored as 4828: 3 × 1609.34 ≈ 4828, so the distance goal is kept in
		// metres whatever unit is shown.
		assertEquals(4828, goal.getDistance());
		JSONObject server = backendData(new NetworkCall().getUserGoal(p.getSessionId(), p.getUserId() + ""))
				.getJSONArray("userGoal").getJSONObject(0);
		assertEquals(12000, server.getInt("steps"));
	}

	private static HomeActivity home(int drawerPosition) {
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView drawer = (ListView) h.findViewById(R.id.lv_left_drawer);
		// Selects the drawer row at drawerPosition, as a tap on it would, which shows that
		// position's screen.
		drawer.performItemClick(null, drawerPosition, 0);
		return h;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsTheStatsComputedFromTheUploadedSteps() throws Exception {
		EvlemexPreferences p = signUp("stats");
		String s = p.getSessionId(), u = p.getUserId() + "";
		// today is rounded down to the hour, and before is exactly two days earlier.
		long today = System.currentTimeMillis() / 1000 / 3600 * 3600, before = today - 2 * 86400;
		// 700 steps today plus 300 and 500 two days ago give 1500 in total, and 800 as the best
		// single day.
		new NetworkCall().setPMDeviceData(u, s, "101", "1", "123", java.util.Arrays.asList(new StepsBeans(700, p.getUserId(), today, false),
				new StepsBeans(300, p.getUserId(), before, false), new StepsBeans(500, p.getUserId(), before + 60, false)),
				Collections.<CaloryBeans>emptyList());
		// Loads the leaderboard into the app as its screen would, so the rank shown on the profile
		// is known.
		new Jsonparser(new NetworkCall().get_steps_leaderboard(s, u)).getLeaderboardList(app()); // as the leaderboard loads it
		HomeActivity h = home(0);
		assertEquals("1", text(h, R.id.tv_rank)); // most steps today
		// The total is filled in by a background task, so the test waits for it.
		waitFor(() -> "1500".equals(text(h, R.id.tv_total_steps_profile)));
		assertEquals("800", text(h, R.id.tv_best_achieved_in_a_day_profile));
		assertEquals(1500, p.getTotalSteps());
		GetUserProfileStats again = new GetUserProfileStats(h); // the screen-only constructor
		again.execute();
		// Built this way, the task returns "0".
		assertEquals("0", again.get());
		// Runs the work the task posted to the main thread before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myProfileEditsPictureAndBirthDateAreSaved() throws Exception {
		EvlemexPreferences p = signUp("editor"); // signed up, so no profile is stored yet
		HomeActivity h = home(4);
		MyProfileFragment f = (MyProfileFragment) h.getSupportFragmentManager().findFragmentByTag("myprofile");
		// The first click on the edit icon starts editing; the second click further down saves.
		h.findViewById(R.id.iveditProfile).performClick();
		((EditText) h.findViewById(R.id.etFirstname)).setText("Ann");
		((EditText) h.findViewById(R.id.etlastname)).setText("Lee");
		((EditText) h.findViewById(R.id.etCity)).setText("Bonn");
		((EditText) h.findViewById(R.id.etCountry)).setText("DE");
		h.findViewById(R.id.rbFemale).performClick();

		pickBirthDate(h, 2999, 0, 1); // not in the past: dialog 7
		assertEquals(7, f.getChildFragmentManager().findFragmentByTag("date validation").getArguments().getInt("dialogNo"));
		// The refused date leaves the birth-date field empty.
		assertEquals("", text(h, R.id.tvBdate));
		// DatePicker months count from 0, so 1 means February, shown as "03 Feb 1990".
		pickBirthDate(h, 1990, 1, 3);
		assertEquals("03 Feb 1990", text(h, R.id.tvBdate));
		// the picker can be made again, as when the screen is restored
		assertNotNull(android.support.v4.app.Fragment.instantiate(h, "com.evlemex.fragment.MyProfileFragment$DatepickerFragment", null));

		// a picture from the gallery, cropped by the only crop app there is
		h.findViewById(R.id.iv_profilepic_profile).performClick();
		// The negative button of the picture-source dialog chooses the gallery, which starts a
		// pick for a result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(h).getNextStartedActivityForResult().intent;
		// Exactly one crop activity is registered for the picked image's crop intent, so the app
		// finds it and starts it for a result.
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = "crop.app";
		cropper.activityInfo.name = "crop.app.Crop";
		shadowOf(h.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP")
				.setDataAndType(Uri.parse("content://media/7"), "image/*"), cropper);
		shadowOf(h).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		Intent crop = shadowOf(h).getNextStartedActivityForResult().intent;
		Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// Writes a 20×20 JPEG to the file named by EXTRA_OUTPUT, as a crop app would, before the
		// result is delivered.
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(h).receiveResult(crop, Activity.RESULT_OK, null);

		h.findViewById(R.id.iveditProfile).performClick(); // save
		// Saving uploads the picture, and its URL is stored in the preferences when the upload
		// finishes.
		waitFor(() -> p.getEvlemexProfilePic() != null);
		assertEquals("Ann Lee", text(h, R.id.tvUsername));
		ProfileBean stored = Constants.databaseHelper.getProfile(p.getUserId());
		assertEquals("Bonn", stored.getUserCity());
		assertEquals("1990-02-03", stored.getUserBirthdate());
		// The female choice is stored as "1".
		assertEquals("1", stored.getUserGender());
		JSONObject server = backendData(new NetworkCall().getPersonalInfo(p.getSessionId(), p.getUserId() + ""));
		assertEquals("Ann", server.getString("userFirstname"));
		assertEquals("DE", server.getString("userCountry"));
		assertEquals("1990-02-03", server.getString("userBirthdate"));
		assertEquals(p.getEvlemexProfilePic(), server.getString("userAvatarURL"));
		// The avatar is served by the test backend at the URL kept both locally and on the server.
		assertTrue(server.getString("userAvatarURL").startsWith(backend.url()));
	}

	private static void pickBirthDate(HomeActivity h, int year, int month, int day) {
		h.findViewById(R.id.tvBdate).performClick();
		// Idling lets the date picker dialog show before it is read as the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted after the date is set, so the field and any dialog are updated
		// before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPoundChoiceReachesTheWeightShownAndTheSettingsScreen() throws Exception {
		EvlemexPreferences p = signUp("units");
		// The helper is opened before any screen is built, so the personal data with 70 kg can be
		// stored first.
		Constants.databaseHelper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
		Constants.databaseHelper.setPersonalData(new PersonalDataBean(p.getUserId(), "0", "180", "70", "75", 0, "1990-02-03"));
		Preferences units = Robolectric.buildActivity(Preferences.class).setup().get();
		units.findViewById(R.id.rb_lbs).performClick();
		units.findViewById(R.id.rb_feets).performClick();
		// The stored 70 kg is shown in pounds on the screen at drawer position 1.
		assertEquals("154.0 lbs", text(home(1), R.id.tv_wei_count_user));
		units = Robolectric.buildActivity(Preferences.class).setup().get();
		// A newly built Preferences screen reads both choices back from storage.
		assertTrue(((RadioButton) units.findViewById(R.id.rb_lbs)).isChecked());
		assertTrue(((RadioButton) units.findViewById(R.id.rb_feets)).isChecked());
		AppPreferences settings = Robolectric.buildActivity(AppPreferences.class).setup().get();
		// The pound choice shows up as "2" in the "weightType" list of the settings screen.
		assertEquals("2", ((ListPreference) settings.findPreference("weightType")).getValue());

		units.findViewById(R.id.rb_kgs).performClick();
		// Switching back to kilograms shows the stored 70 kg unchanged.
		assertEquals("70.0 kg", text(home(1), R.id.tv_wei_count_user));
	}
}
