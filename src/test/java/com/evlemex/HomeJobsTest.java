/*
 * Exercises the signed-in home screens and the background services against the test backend. The
 * tests cover day browsing, dashboard figures, swipe upload, day detail and hourly chart,
 * leaderboard, logout with and without unsynced steps, MyService's broadcasts, profile gaps,
 * screens left before their answers, profile download and the time zone sent with steps. signIn
 * registers a user over the network and writes the session as the sign-in screen would, while db,
 * at and storeSteps seed the local database, so each test builds its state before it starts
 * HomeActivity. Waits go through AppTest's waitFor because the tasks run on real threads.
 */
package com.evlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlemex.beans.AddGoalBean;
import com.evlemex.beans.CaloryBeans;
import com.evlemex.beans.DeviceBean;
import com.evlemex.beans.PersonalDataBean;
import com.evlemex.beans.StepsBeans;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.fragment.LeaderboardFragment;
import com.evlemex.helper.Constants;
import com.evlemex.network.NetworkCall;
import com.evlemex.preferences.EvlemexPreferences;
import com.evlemex.service.StoreUserdetailService;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTest {

	/** Registers the user on the backend and keeps its session as sign-in does. */
	private static EvlemexPreferences signIn(String name) throws Exception {
		// The signup answer's "#data" holds "sessid" and a "user" object with "userId".
		JSONObject data = new JSONObject(new NetworkCall().signup(name, name + "@mail.test", "pw")).getJSONObject("#data");
		EvlemexPreferences p = EvlemexPreferences.getEvlemexPreference(app());
		p.setLogin(true);
		p.setSessionId(data.getString("sessid"));
		p.setUserId(data.getJSONObject("user").getInt("userId"));
		p.setUsername(name);
		return p;
	}

	private static DatabaseHelper db() {
		// The helper is reused within a test; AppTest releases and nulls it after each test, so
		// every test opens a fresh database.
		if (Constants.databaseHelper == null)
			Constants.databaseHelper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
		return Constants.databaseHelper;
	}

	/** Local time in s, daysBack days before today. */
	private static long at(int daysBack, int hour, int min) {
		// For example, at(1, 23, 50) is 23:50:00 yesterday in the local zone; dividing by 1000
		// turns milliseconds into seconds and drops the leftover milliseconds.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysBack);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, min, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** Stores steps (and a twentieth as calories) at the given times, synced or not. */
	private static void storeSteps(int uid, boolean synced, long[] times, int... steps) {
		List<StepsBeans> s = new ArrayList<StepsBeans>();
		List<CaloryBeans> c = new ArrayList<CaloryBeans>();
		for (int i = 0; i < times.length; i++) {
			s.add(new StepsBeans(steps[i], uid, times[i], synced));
			// Calories are a twentieth of the steps, so 1000 steps give 50.0.
			c.add(new CaloryBeans(times[i], steps[i] / 20.0, synced, uid));
		}
		db().setSteps(s);
		db().setCalory(c);
	}

	/** A user with a profile (70 kg, 70 cm steps), goals (3000 steps, 2 km) and steps today and yesterday. */
	private static EvlemexPreferences userWithSteps(String name) throws Exception {
		EvlemexPreferences p = signIn(name);
		db().setPersonalData(new PersonalDataBean(p.getUserId(), "0", "175", "70", "70", 0, "1990-01-01"));
		db().addGoal(new AddGoalBean(p.getUserId(), "3000", "2500", 2000, "65", "0"));
		// Today's entries at 01:10 and 01:20 add up to 1500, and the 800 falls at 23:50 yesterday,
		// so each day has a known total.
		storeSteps(p.getUserId(), true, new long[] { at(0, 1, 10), at(0, 1, 20), at(1, 23, 50) }, 1000, 500, 800);
		return p;
	}

	private static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Idling runs the work posted during setup before the test reads any views.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void homeBrowsesDaysThroughArrowsDatePickerAndDrawer() throws Exception {
		userWithSteps("browse");
		HomeActivity home = home();
		// Today's total is 1000 + 500.
		assertEquals("1500", text(home.getWindow().getDecorView(), R.id.tv_step_count));
		// Starting home also starts MyService.
		assertEquals(MyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		home.findViewById(R.id.iv_arrow_left).performClick();
		assertEquals("Yesterday", text(home.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("800", text(home.getWindow().getDecorView(), R.id.tv_step_count));

		home.findViewById(R.id.tv_title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		// The picker is moved back to today, and the positive button applies the date.
		picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Today", text(home.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("1500", text(home.getWindow().getDecorView(), R.id.tv_step_count));

		home.findViewById(R.id.ivBleStatus).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.rlStatus).getVisibility());

		ListView drawer = (ListView) home.findViewById(R.id.lv_left_drawer);
		// Drawer position 2 opens the leaderboard and position 6 the preferences screen.
		drawer.performItemClick(null, 2, 2);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LeaderboardFragment);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_titlestepsleaderboard).getVisibility());
		final Dialog loading = ShadowDialog.getLatestDialog(); // the leaderboard's progress dialog,
		// If the task were not awaited, it could still be running when the next test starts.
		waitFor(() -> !loading.isShowing()); // dismissed when its task ends, so that none runs into the next test
		drawer.performItemClick(null, 6, 6);
		assertEquals(Preferences.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dashboardShowsTheDayAgainstGoalsInPoundsAndFlips() throws Exception {
		userWithSteps("dash");
		// A weightType of "2" shows weight in pounds: 70 kg is shown as 154.0 lbs, which matches a
		// factor of 2.2.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("weightType", "2").commit();
		HomeActivity home = home();
		assertEquals("1500", text(home.getWindow().getDecorView(), R.id.tv_step_count_user));
		// 1500 steps against a goal of 3000 is 50%.
		assertEquals("50%", text(home.getWindow().getDecorView(), R.id.tv_step_per_user));
		// 1500 steps of 0.70 m make 1050 m, or 1.05 km; against the 2 km goal that is 52.5%, shown
		// as 52%.
		assertEquals("1.05 km", text(home.getWindow().getDecorView(), R.id.tv_dis_count));
		assertEquals("52%", text(home.getWindow().getDecorView(), R.id.tv_dis_per_user));
		assertEquals("2", text(home.getWindow().getDecorView(), R.id.tv_min));
		assertEquals("154.0 lbs", text(home.getWindow().getDecorView(), R.id.tv_wei_count));

		home.findViewById(R.id.iv_switch_data).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_steps_user).getVisibility());
	}

	@Test
	public void swipeUploadsUnsyncedSteps() throws Exception {
		EvlemexPreferences p = signIn("swipe");
		db().setDevices(new DeviceBean("101", "4030000123"));
		HomeActivity home = home();
		// The steps are stored after home has started and are marked unsynced, so only the swipe's
		// upload can carry them to the backend.
		storeSteps(p.getUserId(), false, new long[] { at(0, 2, 0) }, 700);

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_container);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		// Three seconds of looper time let delayed work on the main thread run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The upload is done once nothing unsynced remains; the backend's history must then hold
		// the 700 steps.
		waitFor(() -> db().getUnsyncedStepsData().isEmpty());
		JSONArray steps = new JSONObject(new NetworkCall().getHistoryInfo(p.getSessionId(), p.getUserId() + ""))
				.getJSONObject("#data").getJSONArray("steps");
		assertEquals(700, steps.getJSONObject(0).getInt("points"));
	}

	@Test
	public void dayDetailFollowsThePagerAndGraphsTheHours() throws Exception {
		userWithSteps("detail");
		HomeActivity home = home();
		// The intent from the hexagon click is passed to the builder so that the detail screen
		// gets its extras.
		home.findViewById(R.id.rl_hexa).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		IndividualGoalActivity goal = Robolectric.buildActivity(IndividualGoalActivity.class, detail).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) goal.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("1500", text(pager.getChildAt(0), R.id.tv_total_count));

		pager.setCurrentItem(1);
		goal.findViewById(R.id.ibAnalysisCalory).performClick();
		// The "pos" extra names the chosen measure: 2 comes from the calorie button and, below, 1
		// from the steps button.
		assertEquals(2, shadowOf(goal).getNextStartedActivity().getIntExtra("pos", 0));
		pager.setCurrentItem(0);
		goal.findViewById(R.id.ibAnalysisSteps).performClick();
		Intent hours = shadowOf(goal).getNextStartedActivity();
		assertEquals(1, hours.getIntExtra("pos", 0));

		AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class, hours).setup().get();
		View chart = ((LinearLayout) analysis.findViewById(R.id.graph_layout)).getChildAt(0);
		// Series 0 holds one bar per hour. Hour 1 has both of today's entries (1500), and hour 23
		// is empty because the 23:50 entry belongs to yesterday.
		XYSeries bars = ((XYMultipleSeriesDataset) ReflectionHelpers.getField(chart, "dataset")).getSeriesAt(0);
		assertEquals(24, bars.getItemCount());
		assertEquals(1500, bars.getY(1), 0);
		assertEquals(0, bars.getY(23), 0);
	}

	@Test
	public void leaderboardRanksTodaysUploadedSteps() throws Exception {
		// A minute in the past gives a timestamp from today that is already over.
		long now = System.currentTimeMillis() / 1000 - 60;
		EvlemexPreferences other = signIn("runner");
		List<StepsBeans> run = new ArrayList<StepsBeans>();
		run.add(new StepsBeans(9000, other.getUserId(), now, false));
		// The steps are uploaded through the network, not stored locally, so the leaderboard can
		// only show them from the server.
		new NetworkCall().setPMDeviceData(other.getUserId() + "", other.getSessionId(), "101", "", "1", run, new ArrayList<CaloryBeans>());
		EvlemexPreferences p = signIn("walker");
		List<StepsBeans> walk = new ArrayList<StepsBeans>();
		walk.add(new StepsBeans(400, p.getUserId(), now, false));
		new NetworkCall().setPMDeviceData(p.getUserId() + "", p.getSessionId(), "101", "", "1", walk, new ArrayList<CaloryBeans>());

		HomeActivity home = home();
		((ListView) home.findViewById(R.id.lv_left_drawer)).performItemClick(null, 2, 2);
		final ListView list = (ListView) home.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("runner", text(first, R.id.tv_user_name));
		assertEquals("9000", text(first, R.id.tv_steps));
		// walker signed in last, so home runs as walker, ranked 2 behind runner's 9000 steps.
		assertEquals("2", text(home.getWindow().getDecorView(), R.id.headerRnkTxt));
	}

	@Test
	public void logoutWithUnsyncedStepsAsksFirstThenEndsTheSession() throws Exception {
		EvlemexPreferences p = signIn("leaver");
		String sessid = p.getSessionId();
		int uid = p.getUserId();
		HomeActivity home = home();
		// Storing the steps after home starts leaves them unsynced when logout is chosen.
		storeSteps(uid, false, new long[] { at(0, 3, 0) }, 50);

		((ListView) home.findViewById(R.id.lv_left_drawer)).performItemClick(null, 7, 7);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 7 logs out; with unsynced steps it first shows a dialog and starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
		// Confirming uploads the steps and ends the session, so the local data is cleared, the
		// user id is reset to -1, and the backend answers the old session differently.
		ShadowDialog.getLatestDialog().findViewById(R.id.submitbtn).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(LoginOptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(p.getLogin());
		assertEquals(-1, p.getUserId());
		assertTrue(db().getUnsyncedStepsData().isEmpty());
		assertEquals("3", new JSONObject(new NetworkCall().getPersonalInfo(sessid, uid + "")).getJSONObject("#data").getString("#message"));
	}

	@Test
	public void logoutWithEverythingSyncedLeavesAtOnce() throws Exception {
		// With nothing unsynced, logout goes straight to the login options without a dialog.
		signIn("quitter");
		HomeActivity home = home();
		((ListView) home.findViewById(R.id.lv_left_drawer)).performItemClick(null, 7, 7);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(LoginOptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myServiceBroadcastsTheDashboardValues() throws Exception {
		userWithSteps("broadcast");
		home();
		final List<Intent> got = new ArrayList<Intent>();
		// The receiver listens for the action that MyService broadcasts.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter("com.evlemex.MyService"));
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		// One second of looper time lets the first broadcast go out with today's 1500 steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1500", got.get(0).getStringExtra("steps"));
		assertEquals("2", got.get(0).getStringExtra("minutes"));
		// The username extra carries "Welcome " followed by the name.
		assertEquals("Welcome broadcast", got.get(0).getStringExtra("username"));

		service.destroy(); // a stopped service sends nothing more
		got.clear();
		// Three more seconds after destroy must bring no further broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(got.isEmpty());
	}

	/** A stored profile without gender, or with a step length that is no number, still gives the goals to sync with. */
	@Test
	public void homeTakesTheGoalsWhateverTheProfileLacks() throws Exception {
		EvlemexPreferences p = signIn("sparse");
		// A null gender still gives the 3000-step target, and the step length "70" gives 0.7 m; a
		// step length of "" then falls back to 0.6 m.
		db().setPersonalData(new PersonalDataBean(p.getUserId(), null, "175", "70", "70", 0, "1990-01-01"));
		db().addGoal(new AddGoalBean(p.getUserId(), "3000", "2500", 2000, "65", "0"));
		HomeActivity home = home();
		assertEquals(3000, home.target);
		assertEquals(0.7, home.stepLeninMeter, 0.001);
		db().setPersonalData(new PersonalDataBean(p.getUserId(), "0", "175", "70", "", 0, "1990-01-01"));
		home = home();
		assertEquals(3000, home.target);
		assertEquals(0.6, home.stepLeninMeter, 0.001);
	}

	/** Screens left before their answers come let them go: the goal screen's device check, the leaderboard's list, the profile's stats. */
	@Test
	public void screensLeftEarlyLetTheirAnswersGo() throws Exception {
		final EvlemexPreferences p = signIn("hasty"); // no Mymo stored: the goal screen asks for one after a second
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		ListView drawer = (ListView) controller.get().findViewById(R.id.lv_left_drawer);
		drawer.performItemClick(null, 2, 2); // the leaderboard asks for its list,
		drawer.performItemClick(null, 0, 0); // the profile for its stats,
		drawer.performItemClick(null, 4, 4); // both are left at once,
		controller.pause().stop().destroy(); // and home within a second
		// The wait ends only once the leaderboard's "global_rank" and the loaded flag are stored,
		// after their screens are gone; one more second lets the goal screen's delayed check run
		// with home destroyed. The test passes if nothing throws.
		waitFor(() -> app().getSharedPreferences(app().getPackageName(), 0).contains("global_rank") && p.isLoaded());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void storeUserdetailServiceDownloadsTheProfile() throws Exception {
		EvlemexPreferences p = signIn("fetched");
		String uid = p.getUserId() + "";
		// The profile, goals and one step entry exist only on the server, so anything found
		// locally afterwards came from the service.
		new NetworkCall().addPersonalDetails(p.getSessionId(), uid, "180", "82", "75");
		new NetworkCall().addUserGoal(p.getSessionId(), uid, "9000", "2400", "6000", "78", "0");
		List<StepsBeans> steps = new ArrayList<StepsBeans>();
		steps.add(new StepsBeans(321, p.getUserId(), at(1, 9, 0), false));
		new NetworkCall().setPMDeviceData(uid, p.getSessionId(), "101", "", "1", steps, new ArrayList<CaloryBeans>());

		StoreUserdetailService service = Robolectric.buildService(StoreUserdetailService.class).create().get();
		// onHandleIntent is called directly with a null intent, so the download runs on the test
		// thread and has finished before the assertions.
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, null));
		assertEquals("82", db().getPersonalData(p.getUserId()).getWeight());
		assertEquals("9000", db().getGoal(p.getUserId()).getSteps());
		assertEquals(321, db().getStepsData(p.getUserId()).get(0).getSteps());
	}

	@Test
	public void homeSendsThePhonesTimeZone() throws Exception {
		// The current zone is saved so that the finally block restores it for later tests.
		TimeZone before = TimeZone.getDefault();
		EvlemexPreferences p = signIn("traveller");
		List<StepsBeans> steps = new ArrayList<StepsBeans>();
		steps.add(new StepsBeans(5, p.getUserId(), 1700000000L, false));
		new NetworkCall().setPMDeviceData(p.getUserId() + "", p.getSessionId(), "101", "", "1", steps, new ArrayList<CaloryBeans>());
		// The chosen zone always differs from the current default, so a date sent without the
		// phone's zone would not match.
		String zone = before.getID().equals("Asia/Tokyo") ? "America/Lima" : "Asia/Tokyo";
		try {
			TimeZone.setDefault(TimeZone.getTimeZone(zone));
			home();
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone(zone));
			// 1700000000 s is formatted in the chosen zone. The backend's stored date for that
			// entry must equal it, which happens only once home has sent the phone's zone; waitFor
			// asks the backend again on each pass.
			String expected = f.format(new java.util.Date(1700000000000L));
			waitFor(() -> expected.equals(new JSONObject(new NetworkCall().getHistoryInfo(p.getSessionId(), p.getUserId() + ""))
					.getJSONObject("#data").getJSONArray("steps").getJSONObject(0).getString("date")));
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
