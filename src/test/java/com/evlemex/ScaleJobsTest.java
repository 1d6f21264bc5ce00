/*
 * Checks the scale part of the app end to end under Robolectric. Readings uploaded through
 * SyncScaleDataAsync come back as a monthly summary, stored through the static
 * Constants.databaseHelper and drawn by ScaleMainActivity's charts. Stored readings show on
 * ScaleReportActivity, and in pounds on the summary. The hip, waist and complete screens store
 * their measures in the wactivate preferences before leading home. Tests share the app's
 * preferences and that static helper, so each one sets the user id and the data it relies on.
 */
package com.evlemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evlemex.async.SyncScaleDataAsync;
import com.evlemex.beans.ScaleBean;
import com.evlemex.beans.ScaleSummaryBeans;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.helper.Constants;
import com.evlemex.network.NetworkCall;
import com.evlemex.preferences.EvlemexPreferences;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

/** Job 20: scale summary and charts, report, hip/waist setup, scale data upload. */
@RunWith(RobolectricTestRunner.class)
public class ScaleJobsTest extends AppTest {

	/** Registers a user on the backend stand-in and stores its session as sign-in does. */
	private static EvlemexPreferences signIn(String name) throws Exception {
		// Signup answers with JSON whose #data object holds the session id as sessid and a user
		// object with userId; both go into the preferences that the screens and uploads read.
		JSONObject data = new JSONObject(new NetworkCall().signup(name, name + "@example.org", "pw")).getJSONObject("#data");
		EvlemexPreferences p = EvlemexPreferences.getEvlemexPreference(app());
		p.setSessionId(data.getString("sessid"));
		p.setUserId(data.getJSONObject("user").getInt("userId"));
		return p;
	}

	/**
	 * Reads the y values of one data set of a chart in their stored order, so a test can compare a
	 * whole series with assertArrayEquals.
	 */
	private static float[] values(LineChart chart, int set) {
		LineDataSet s = chart.getData().getDataSets().get(set);
		float[] v = new float[s.getYVals().size()];
		for (int i = 0; i < v.length; i++)
			v[i] = s.getYVals().get(i).getVal();
		return v;
	}

	@Test
	public void uploadedReadingsReachTheSummaryCharts() throws Exception {
		final EvlemexPreferences p = signIn("scale1");
		// 2025-01-15 (twice) and 2025-02-15, 12:00 UTC
		final SyncScaleDataAsync upload = new SyncScaleDataAsync();
		// Arguments go in the order user id, session id, readings JSON; the first two readings
		// share a timestamp and the third lies in a later month, so the summary should hold two
		// months.
		upload.execute(p.getUserId() + "", p.getSessionId(), "[{weight:70,fat:20,muscle:40,timestamp:1736942400},"
				+ "{weight:71,fat:21,muscle:40,timestamp:1736942400},{weight:72,fat:22,muscle:41,timestamp:1739620800}]");
		// execute works in the background, so the test polls the status first; get then returns at
		// once with the server's reply.
		waitFor(() -> upload.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(upload.get().contains("\"#error\":false"));

		// the first visit fetches the summary into the database; the screen shows what the database holds
		Robolectric.buildActivity(ScaleMainActivity.class).setup();
		// Waits until the first screen's fetch has written both months for this user, so the
		// screen built next only has to read the database.
		waitFor(() -> Constants.databaseHelper.getScaleSummary(p.getUserId()).size() == 2);
		ScaleMainActivity a;
		// The default locale is kept and restored in finally, so a failing build cannot leave
		// German formatting behind for later tests.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY); // writes 70,5
			a = Robolectric.buildActivity(ScaleMainActivity.class).setup().get();
		} finally {
			Locale.setDefault(before);
		}
		LineData weight = ((LineChart) a.findViewById(R.id.chart1)).getData();
		assertArrayEquals(new String[] { "Jan", "Feb" }, weight.getXVals());
		// The two January weights 70 and 71 show as 71; on chart2, set 0 is fat, where January
		// gives 20.5, the mean of 20 and 21, and set 1 is muscle.
		assertArrayEquals(new float[] { 71, 72 }, values((LineChart) a.findViewById(R.id.chart1), 0), 0.01f);
		LineChart fm = (LineChart) a.findViewById(R.id.chart2);
		assertArrayEquals(new float[] { 20.5f, 22 }, values(fm, 0), 0.01f);
		assertArrayEquals(new float[] { 40, 41 }, values(fm, 1), 0.01f);
	}

	@Test
	public void storedReadingShowsInReportAndInPoundsOnSummary() throws Exception {
		// User 900 is set and the database helper opened here, so the beans below can be stored
		// before any screen runs.
		EvlemexPreferences.getEvlemexPreference(app()).setUserId(900);
		Constants.databaseHelper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
		ScaleBean bean = new ScaleBean();
		bean.setUserId(900);
		bean.setWeight("70");
		bean.setWeightassess("2");
		bean.setFat("14.3");
		bean.setFatpcnt("20.5");
		bean.setMusclepcnt("40");
		bean.setBmr("1600");
		bean.setIdealweight("65");
		bean.setWeighttarget("-5");
		Constants.databaseHelper.setScale(bean);
		ScaleBean other = new ScaleBean(); // another user's reading leaves this one alone
		other.setUserId(901);
		other.setWeight("80");
		other.setDateTimestamp(1700000000L);
		Constants.databaseHelper.setScale(other);
		// A single summary row for user 900 gives the summary charts one point each.
		Constants.databaseHelper.setScaleSummary(Arrays.asList(new ScaleSummaryBeans("March", 70.4, 20, 40, 0, 900)));

		Activity report = Robolectric.buildActivity(ScaleReportActivity.class).setup().get();
		assertEquals("70", ((TextView) report.findViewById(R.id.textViewWeightV)).getText().toString());
		// A weightassess of 2 shows as NORMAL.
		assertEquals("NORMAL", ((TextView) report.findViewById(R.id.textViewWeightE)).getText().toString());
		assertEquals("14.3", ((TextView) report.findViewById(R.id.textViewFatV)).getText().toString());
		// A weighttarget of -5 reads as a need to reduce 5.0 Kg; the pattern allows any number of
		// spaces, at least one, before the equals sign.
		assertTrue(((TextView) report.findViewById(R.id.textViewWTarget)).getText().toString().matches("NEED TO REDUCE +=   5.0 Kg"));

		// weightType 2 switches the summary to pounds: 70 kg times 2.2 gives 154.0lbs and the
		// ideal 65 kg gives 143.0, on the labels and as the chart's two sets; commit writes at
		// once, so the activity built next sees it.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("weightType", "2").commit();
		Activity summary = Robolectric.buildActivity(ScaleMainActivity.class).setup().get();
		assertEquals("154.0lbs", ((TextView) summary.findViewById(R.id.textViewWeightV)).getText().toString());
		assertTrue(((TextView) summary.findViewById(R.id.textViewIdeal)).getText().toString().endsWith("143.0 lbs"));
		LineChart chart = (LineChart) summary.findViewById(R.id.chart1);
		assertArrayEquals(new float[] { 154 }, values(chart, 0), 0.01f);
		assertArrayEquals(new float[] { 143 }, values(chart, 1), 0.01f);
	}

	@Test
	public void hipAndWaistSetupStoresCentimetresAndActivatesTheScale() {
		// Empty text and a lone dot are both refused with a toast and no next screen; 40 is
		// accepted and stored as 101.6, which is 40 times 2.54.
		Activity hip = Robolectric.buildActivity(ScaleHipActivity.class).setup().get();
		hip.findViewById(R.id.button1).performClick();
		assertEquals("Enter valid value", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hip).getNextStartedActivity());
		((EditText) hip.findViewById(R.id.editText1)).setText(".");
		hip.findViewById(R.id.button1).performClick();
		assertEquals("Enter valid value", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hip).getNextStartedActivity());
		((EditText) hip.findViewById(R.id.editText1)).setText("40");
		hip.findViewById(R.id.button1).performClick();
		Intent next = shadowOf(hip).getNextStartedActivity();
		assertEquals(ScaleWaistActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(101.6f, app().getSharedPreferences("wactivate", 0).getFloat("hip", 0), 0.001f);

		Activity waist = Robolectric.buildActivity(ScaleWaistActivity.class, next).setup().get();
		((Switch) waist.findViewById(R.id.switch1)).setChecked(false);
		// Clears the toast record, so the assertion below sees only a toast raised on this screen
		// and not the hip screen's.
		ShadowToast.reset();
		((EditText) waist.findViewById(R.id.editText1)).setText("-");
		waist.findViewById(R.id.button1).performClick();
		assertEquals("Enter valid value", ShadowToast.getTextOfLatestToast());
		((EditText) waist.findViewById(R.id.editText1)).setText("80");
		waist.findViewById(R.id.button1).performClick();
		next = shadowOf(waist).getNextStartedActivity();
		assertEquals(ScaleCompleteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(80f, app().getSharedPreferences("wactivate", 0).getFloat("waist", 0), 0.001f);

		Activity done = Robolectric.buildActivity(ScaleCompleteActivity.class, next).setup().get();
		// Done sets the activated flag in wactivate and starts HomeActivity.
		done.findViewById(R.id.btnDone).performClick();
		assertTrue(app().getSharedPreferences("wactivate", 0).getBoolean("activated", false));
		assertEquals(HomeActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}
}
