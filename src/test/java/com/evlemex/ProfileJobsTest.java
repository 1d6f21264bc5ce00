package com.evlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlemex.beans.AddGoalBean;
import com.evlemex.beans.CaloryBeans;
import com.evlemex.beans.PersonalDataBean;
import com.evlemex.beans.StepsBeans;
import com.evlemex.helper.Constants;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTest {

	/** Signs a new user up on the backend through the app's own call and parser; returns the preferences. */
	private static EvlemexPreferences signUp(String name) {
		new Jsonparser(new NetworkCall().signup(name, name + "@example.org", "pw")).getSignUpInfo(app());
		return EvlemexPreferences.getEvlemexPreference(app());
	}

	private static Intent started(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static JSONObject backendData(String answer) throws Exception {
		return new JSONObject(answer).getJSONObject("#data");
	}

	@Test
	public void loadingStoresTheUsersDataAndOpensHome() throws Exception {
		EvlemexPreferences p = signUp("loader");
		String s = p.getSessionId(), u = p.getUserId() + "";
		NetworkCall net = new NetworkCall();
		net.addUserGoal(s, u, "9000", "400", "6000", "0", "0");
		net.addPersonalDetails(s, u, "180", "80", "75");
		net.getSaveProfile(s, u, "Male", "Bonn", "Ann", "Lee", "DE", "1990-02-03", null);
		long t = System.currentTimeMillis() / 1000 / 3600 * 3600;
		net.setPMDeviceData(u, s, "101", "1", "123", Collections.singletonList(new StepsBeans(500, p.getUserId(), t, false)),
				Collections.singletonList(new CaloryBeans(t, 20.5, false, p.getUserId())));

		LoadingUserData loading = Robolectric.buildActivity(LoadingUserData.class).setup().get();
		assertEquals(HomeActivity.class.getName(), started(loading).getComponent().getClassName());
		int id = p.getUserId();
		assertEquals(500, Constants.databaseHelper.getStepsData(id).get(0).getSteps());
		assertEquals(t, Constants.databaseHelper.getStepsData(id).get(0).getTimestamp());
		assertEquals(20.5, Constants.databaseHelper.getCalories(id).get(0).getCalory(), 0);
		assertEquals("9000", Constants.databaseHelper.getGoal(id).getSteps());
		PersonalDataBean health = Constants.databaseHelper.getPersonalData(id);
		assertEquals("75", health.getSteplen());
		assertEquals("0", health.getGender());
		assertEquals("1990-02-03", health.getbDate());
		assertEquals("Bonn", Constants.databaseHelper.getProfile(id).getUserCity());
		assertTrue(p.isLoaded());
	}

	@Test
	public void personalDetailsPickedInFeetAndPoundsAreSavedInCmAndKg() throws Exception {
		EvlemexPreferences p = signUp("picker");
		PersonalDetailActivity a = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
		a.findViewById(R.id.etHeight).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.incheUnit).performClick(); // 170.2 cm shown as 5 ft 7 in
		d.findViewById(R.id.submitBtn).performClick();
		assertEquals("5 feet 7 inch", ((TextView) a.findViewById(R.id.etHeight)).getText().toString());
		a.findViewById(R.id.et_weight).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.lbsUnit).performClick(); // 64.0 kg shown as 141.1 lbs
		d.findViewById(R.id.submitBtn).performClick();
		assertEquals("141 lbs", ((TextView) a.findViewById(R.id.et_weight)).getText().toString());
		a.findViewById(R.id.tvStepLen).performClick(); // estimated from the height: 0.46 x 170.2 cm for a man
		ShadowDialog.getLatestDialog().findViewById(R.id.submitBtn).performClick();
		a.findViewById(R.id.btnDone).performClick();

		assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
		PersonalDataBean stored = Constants.databaseHelper.getPersonalData(p.getUserId());
		assertEquals("170", stored.getHeight());
		assertEquals("64", stored.getWeight());
		assertEquals("78", stored.getSteplen());
		assertEquals("0", app().getSharedPreferences(app().getPackageName(), 0).getString("gender", null));
		JSONObject health = backendData(new NetworkCall().getHealthInfo(p.getSessionId(), p.getUserId() + ""));
		assertEquals("170", health.getString("height"));
		assertEquals("78", health.getString("stepLength"));
	}

	@Test
	public void personalDetailsRefusedByTheServerStayOnTheScreen() throws Exception {
		EvlemexPreferences p = signUp("expired");
		p.setSessionId("gone");
		PersonalDetailActivity a = Robolectric.buildActivity(PersonalDetailActivity.class).setup().get();
		a.findViewById(R.id.btnDone).performClick();
		waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.addpersonal_server_err), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(Constants.databaseHelper.getPersonalData(p.getUserId()));
	}

	@Test
	public void goalsSetOnTheBarsAreSavedAndAChangedGoalReplacesThem() throws Exception {
		EvlemexPreferences p = signUp("goals");
		AddGoalActivity a = Robolectric.buildActivity(AddGoalActivity.class).setup().get();
		((SeekBar) a.findViewById(R.id.sb_steps)).setProgress(9);
		((SeekBar) a.findViewById(R.id.sb_calorie)).setProgress(40);
		((SeekBar) a.findViewById(R.id.sb_distance)).setProgress(6);
		a.findViewById(R.id.btnDone).performClick();
		assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
		AddGoalBean goal = Constants.databaseHelper.getGoal(p.getUserId());
		assertEquals("9000", goal.getSteps());
		assertEquals("2000", goal.getCalories());
		assertEquals(6000, goal.getDistance());

		// in miles now; the bars open where they were left
		app().getSharedPreferences(app().getPackageName(), 0).edit().putBoolean("is_kms", false).commit();
		a = Robolectric.buildActivity(AddGoalActivity.class).setup().get();
		assertEquals(9, ((SeekBar) a.findViewById(R.id.sb_steps)).getProgress());
		((SeekBar) a.findViewById(R.id.sb_steps)).setProgress(12);
		((SeekBar) a.findViewById(R.id.sb_distance)).setProgress(3);
		a.findViewById(R.id.btnDone).performClick();
		started(a);
		goal = Constants.databaseHelper.getGoal(p.getUserId());
		assertEquals(1, Constants.databaseHelper.getGoal().size());
		assertEquals("12000", goal.getSteps());
		assertEquals(4828, goal.getDistance());
		JSONObject server = backendData(new NetworkCall().getUserGoal(p.getSessionId(), p.getUserId() + ""))
				.getJSONArray("userGoal").getJSONObject(0);
		assertEquals(12000, server.getInt("steps"));
	}
}
