/*
 * Draws a 24-bar hourly chart of steps, calories or distance for one day. The intent's "pos" extra
 * picks the metric, "time" picks the day, and "neutral" says how many days back it is for the date
 * label. The day's records are loaded through the shared database helper, summed per hour into a
 * list, wrapped in a BarGraph and added to the graph layout. Distance reuses the step records,
 * scaled by the "stepLen" extra.
 */
package com.evlemex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlemex.bar.BarGraph;
import com.evlemex.beans.CaloryBeans;
import com.evlemex.beans.StepsBeans;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.preferences.EvlemexPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AnalysisActivity extends Activity implements View.OnClickListener {

	/** Helper */
	private Helper mHelper;
	/**
	 * Metric selector from the "pos" extra: 1 for steps, 2 for calories, 3 for distance.
	 */
	private int pos;
	/**
	 * Any instant within the day to chart; the day's bounds and hourly buckets are derived from
	 * it.
	 */
	private long millis;
	/** log information */
	private final String TAG = AnalysisActivity.class.getName();
	/** List for steps */
	private List<Integer> mListStepsToday = new ArrayList<Integer>();
	/**
	 * List for calory
	 */
	private List<Integer> mListCaloryToday = new ArrayList<Integer>();
	/**
	 * List of calory beans.
	 */
	private List<CaloryBeans> mcaloryBeans;

	private List<StepsBeans> mStepsBeans;
	
	private LinearLayout graphLayout;
	private BarGraph bar;
	/**
	 * Days before today: 0 labels the date as today, 1 as yesterday, and larger values show the
	 * formatted date.
	 */
	private int daysBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.graphiew);
		
		mStepsBeans = new ArrayList<StepsBeans>();
		mcaloryBeans = new ArrayList<CaloryBeans>();
		
		mHelper = new Helper();

		Intent intent = getIntent();

		pos = intent.getIntExtra("pos", 0);
		millis = intent.getLongExtra("time", 0l);
		daysBack=intent.getIntExtra("neutral", 0);
		
		initViews();

		// Data must be loaded before the list is built, because each list method returns null when
		// no beans were loaded.
		if (pos == 1) {
			getStepsData();
			List<Integer> mListSteps = getStepsList();
			bar = new BarGraph(mListSteps, getString(R.string.Steps));

		} else {if(pos==2){
			getCaloryData();
			List<Integer> mListCalory = getCaloryList();
			bar = new BarGraph(mListCalory, getString(R.string.calori_low));
		}else if(pos==3){
			getStepsData();
			bar = new BarGraph(getDistanceList(intent.getDoubleExtra("stepLen", 0.0)), getString(R.string.dis_graph));
			
		}
		}
		addGraph();
	}
	
		/**
		 * Uses the same hourly bucketing as getStepsList, but multiplies each hour's step total by
		 * stepLen and rounds it. For example, 1200 steps with a stepLen of 0.75 give 900. Returns
		 * null when no step records were loaded.
		 */
		private List<Integer> getDistanceList(double stepLen){
			List<Integer> mList = new ArrayList<Integer>();
			if (mStepsBeans != null && mStepsBeans.size() > 0) {
				for (int i = 0; i < 24; i++) {
					long min = mHelper.getTodayTimeInSec(millis,i, 0, 0);
					long max;
					// Hours 0–22 end where the next hour starts. The last hour ends at 23:59:59,
					// and because the upper bound is exclusive, a record stamped exactly then is
					// not counted.
					if (i < 23) {
						max = mHelper.getTodayTimeInSec(millis, i+1, 0, 0);
					} else {
						max = mHelper.getTodayTimeInSec(millis,i, 59, 59);
					}

					int stepsPerHour = 0;

					for (StepsBeans stepsBeans : mStepsBeans) {
						long timestamp = (long) stepsBeans.getTimestamp();
						if (timestamp >= min && timestamp < max) {
							stepsPerHour += stepsBeans.getSteps();
						}
					}
					mList.add((int) Math.round(stepsPerHour * stepLen));
				}
				 return mList;
			}
			return null;
		}

	/**
	 * Builds 24 hourly step totals by appending to the mListStepsToday field, then returns that
	 * field.
	 */
	private List<Integer> getStepsList() {
		if (mStepsBeans != null && mStepsBeans.size() > 0) {
			for (int i = 0; i < 24; i++) {
				long min = mHelper.getTodayTimeInSec(millis,i, 0, 0);
				long max;
				if (i < 23) {
					max = mHelper.getTodayTimeInSec(millis, i+1, 0, 0);
				} else {
					max = mHelper.getTodayTimeInSec(millis,i, 59, 59);
				}

				int stepsPerHour = 0;

				for (StepsBeans stepsBeans : mStepsBeans) {
					long timestamp = (long) stepsBeans.getTimestamp();
					if (timestamp >= min && timestamp < max) {
						stepsPerHour += stepsBeans.getSteps();
					}
				}
				mListStepsToday.add(stepsPerHour);
			}

			return mListStepsToday;
		}
		return null;
		}

	private List<Integer> getCaloryList() {

		if (mcaloryBeans != null && mcaloryBeans.size() > 0) {

			for (int i = 0; i < 24; i++) {

				long min = mHelper.getTodayTimeInSec(millis,i, 0, 0);
				long max;
				if (i < 23) {
					max = mHelper.getTodayTimeInSec(millis, i+1, 0, 0);
				} else {
					max = mHelper.getTodayTimeInSec(millis, i, 59, 59);
				}

				int caloryPerHour = 0;

				for (CaloryBeans caloryBean : mcaloryBeans) {
					long timestamp = (long) caloryBean.getTimestamp();
					if (timestamp >= min && timestamp < max) {
						// Each record is rounded before summing, so two records of 2.4 add up to
						// 4, not 5.
						caloryPerHour += Math.round(caloryBean.getCalory());
					}
				}

				mListCaloryToday.add(caloryPerHour);
			}

			return mListCaloryToday;

		}

		return null;

	}

	private void addGraph() {
		// Relies on onCreate having set bar first.
		View view = bar.getView(this);
		graphLayout = (LinearLayout) findViewById(R.id.graph_layout);
		graphLayout.addView(view);

	}

	private void initViews() {
		
		TextView tvDate = (TextView) findViewById(R.id.tv_date);
		if (daysBack > 1) {
			Helper helper = new Helper();
			String date = helper.setDate(millis);
			tvDate.setText(date);
			
		} else if(daysBack==1) {
			tvDate.setText(getString(R.string.yesterday));
		}else{
			tvDate.setText(getString(R.string.today_txt));
		}
		
		findViewById(R.id.ibBack).setOnClickListener(this);

		TextView mTvHeader = (TextView) findViewById(R.id.tvHeader);
		
		if (pos == 1) {
			mTvHeader.setText(getString(R.string.steps_low));
			
			
		} else if(pos==2) {
			mTvHeader.setText(getString(R.string.calori_low));
			
		}else if(pos==3){
			mTvHeader.setText(getString(R.string.dis_graph));
			
		}
		
		Typeface tf_header = Typeface.createFromAsset(getAssets(), "fonts/helvetica_neue.ttf");
		Typeface tf_lt_bt = Typeface.createFromAsset(getAssets(),"fonts/futralt_bt.ttf");
		mTvHeader.setTypeface(tf_header);
		tvDate.setTypeface(tf_lt_bt);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ibBack:
			finishMe();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Both the header back button and the system back key end here. onBackPressed does not call
	 * super, so leaving the screen depends only on Helper.setActivityBackAnimation.
	 */
	private void finishMe() {
		new Helper().setActivityBackAnimation(this);

	}
	
	@Override
	public void onBackPressed() {
		finishMe();
	}


	/**
	 * Loads the user's step records between local midnight and 23:59:59 of the day in millis.
	 * Calendar.set keeps the current milliseconds field, but dividing by 1000 drops it, so the
	 * bounds are whole seconds.
	 */
	private void getStepsData() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);

		Calendar calendarmin = Calendar.getInstance();
		calendarmin.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		Calendar calendarmax = Calendar.getInstance();
		calendarmax.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

		long min = calendarmin.getTimeInMillis() / 1000l;
		long max = calendarmax.getTimeInMillis() / 1000l;

		// With no database helper, the list stays empty and the list methods return null.
		if (Constants.databaseHelper != null) {
			EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(this);
			mStepsBeans.addAll(Constants.databaseHelper.getSteps(preferences.getUserId(),
					min, max));

		}
	}

	/**
	 * Uses the same day bounds as getStepsData, for calorie records; getCalories takes the bounds
	 * before the user id.
	 */
	private void getCaloryData() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);

		Calendar calendarmin = Calendar.getInstance();
		calendarmin.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		Calendar calendarmax = Calendar.getInstance();
		calendarmax.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

		long min = calendarmin.getTimeInMillis() / 1000l;
		long max = calendarmax.getTimeInMillis() / 1000l;

		if (Constants.databaseHelper != null) {
			EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(this);
			mcaloryBeans.addAll(Constants.databaseHelper.getCalories(min, max, preferences.getUserId()));
		}

	}


}
