/*
 * Shows one day's steps, calories and distance as three pages of a ViewPager, with the day chosen
 * by a count of days back from today. onCreate reads the intent extras and loads all of the user's
 * step and calorie records once from the shared database helper. It sums lifetime totals from
 * them, builds the pages and calls setData. setData turns daysBack into a timestamp; changeData
 * filters the cached records to that calendar day and recomputes the step target and goal
 * distance, and calculateData fills the pages. The arrows, the title's date picker and the page
 * indicator change daysBack or pos, and the analysis buttons open AnalysisActivity for the shown
 * day.
 */
package com.evlemex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.beans.AddGoalBean;
import com.evlemex.beans.CaloryBeans;
import com.evlemex.beans.PersonalDataBean;
import com.evlemex.beans.StepsBeans;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.fragment.DateDialogFragment;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.helper.ViewPagerAdapter;
import com.evlemex.preferences.EvlemexPreferences;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/*
 * class is used to show the daily goal details for steps, calories and distance
 */
public class IndividualGoalActivity extends
		BaseSampleActivity implements View.OnClickListener {
	/**
	 * The tag of the activity
	 */
	private String TAG = IndividualGoalActivity.class.getName();
	/**
	 * ViewPager to show different data on diffrent pages
	 */
	private ViewPager pager;

	/**
	 * List of different views for the view pager currently 3 views
	 */
	private List<View> views;

	/**
	 * Adapter for the viewpager
	 */
	private ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter() {

		// Hands back a view that was built in onCreate; the adapter inflates nothing, so views
		// must be filled before setAdapter is called.
		@Override
		public View getView(int position, ViewPager pager) {
			return views.get(position);
		}

		@Override
		public int getCount() {
			// Three pages here (steps, calories, distance), because the weight layout is inflated
			// but never added to views.
			return views.size();
		}
	};

	/**
	 * Current pos of the views
	 */
	private int pos;

	/**
	 * Activity on create method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.individual_goal);

		preferences = EvlemexPreferences.getEvlemexPreference(this);

		// The helper is a static field shared through Constants and is obtained only once. Every
		// database read below checks it for null and is skipped when it is missing.
		if (Constants.databaseHelper == null) {
			Constants.databaseHelper = OpenHelperManager.getHelper(
					getApplicationContext(), DatabaseHelper.class);
		}

		// Must exist before getAllStepsAndCaloryFromDB, whose total calculation calls
		// helper.calculateCalories.
		helper = new Helper();

		mTotalStepsList = new ArrayList<StepsBeans>();
		mTotalCaloryList = new ArrayList<CaloryBeans>();

		// daysBack is the number of days back from today, with 0 meaning today. pos is the 1-based
		// page to open. Both must be present in the extras.
		bundle = getIntent().getExtras();
		pos = bundle.getInt("pos");
		daysBack = bundle.getInt("neutral");
		// mTotalDays bounds how far back the left arrow and setDate may go; 0 means no earlier day
		// can be opened.
		mTotalDays = bundle.getInt("totaldays");
		// Multiplies step counts into distances, which are later divided by 1000 before display in
		// km or miles.
		stepLen = bundle.getDouble("stepLen");

		// Fills the in-memory lists that getStepsList and getCaloryList filter later, so it must
		// run before setData at the end of onCreate.
		getAllStepsAndCaloryFromDB();

		getGoalsFromDB();

		mIvArrLeft = (ImageView) findViewById(R.id.iv_arrow_left);
		mIvArrRgt = (ImageView) findViewById(R.id.iv_arrow_right);

		mIvArrLeft.setOnClickListener(this);
		mIvArrRgt.setOnClickListener(this);

		mTvHeader = (TextView) findViewById(R.id.tv_title);
		Typeface mTfHeader = Typeface.createFromAsset(this.getAssets(),
				"fonts/helvetica_neue.ttf");
		mTvHeader.setTypeface(mTfHeader);
		mTvHeader.setOnClickListener(this);

		views = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();

		View mViewStep = inflater.inflate(R.layout.steps_large, null);

		View mViewcalory = inflater.inflate(R.layout.calory_large, null);

		View mViewDistance = inflater.inflate(R.layout.distance_large, null);

		inflater.inflate(R.layout.weight_large, null);

		// The insertion order fixes the page indexes used everywhere else: 0 steps, 1 calories, 2
		// distance.
		views.add(mViewStep);
		views.add(mViewcalory);
		views.add(mViewDistance);

		pager = (ViewPager) findViewById(R.id.pager);

		findViewById(R.id.iv_back).setOnClickListener(this);

		pager.setAdapter(viewPagerAdapter);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator = indicator;
		indicator.setViewPager(pager);
		// setViewPager made the indicator the pager's page-change listener, so page changes are
		// received through the indicator.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// pos is 1-based while pager positions are 0-based; selecting the distance page
				// (position 2) sets pos to 3, which onClick passes to AnalysisActivity.
				pos = position + 1;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		startIconAnimation();

		setTypefaceToViews(views.get(0));
		setTypefaceToViews(views.get(1));
		setTypefaceToViews(views.get(2));

		// Indicator sizes are given in dp and scaled to pixels; on a density of 2.0 the radius
		// becomes 16 px.
		final float density = getResources().getDisplayMetrics().density;
		indicator.setBackgroundColor(0x00000000);
		indicator.setRadius(8 * density);
		indicator.setPageColor(0xFF136781);
		indicator.setFillColor(0xFFFFFFFF);
		indicator.setStrokeColor(0xFF0E5E65);
		indicator.setStrokeWidth(2 * density);

		// showAnimation opens the page given by the pos extra, then setData fills the pages for
		// daysBack.
		showAnimation();
		setData();
	}

	/**
	 * Loads a separate HTML animation into the WebView on each of the three pages, looked up by
	 * the page indexes fixed in onCreate.
	 */
	private void startIconAnimation() {

		View stepHexa = views.get(0);
		View stepCal = views.get(1);
		View disHexa = views.get(2);

		wvSteps = (WebView) stepHexa.findViewById(R.id.wv_steps);
		wvDis = (WebView) disHexa.findViewById(R.id.wv_dis);
		wvCal = (WebView) stepCal.findViewById(R.id.wv_cal);

		wvSteps.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wvDis.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wvCal.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		wvSteps.setBackgroundColor(Color.TRANSPARENT);
		wvDis.setBackgroundColor(Color.TRANSPARENT);
		wvCal.setBackgroundColor(Color.TRANSPARENT);

		// Settings are applied before loadUrl so JavaScript and file access are already on when
		// the assets load.
		webViewInit(wvSteps);
		webViewInit(wvDis);
		webViewInit(wvCal);

		wvSteps.loadUrl("file:///android_asset/foot_animation.html");
		wvDis.loadUrl("file:///android_asset/dis_animation.html");
		wvCal.loadUrl("file:///android_asset/cal_animation.html");

	}

	/**
	 * Only the first goal record is used, and its strings are parsed directly: a non-numeric
	 * calorie value or a steps value outside the short range throws NumberFormatException. With no
	 * record, both goals stay 0.
	 */
	private void getGoalsFromDB() {
		if (Constants.databaseHelper != null) {
			List<AddGoalBean> mGoalList = Constants.databaseHelper.getGoal();
			if (mGoalList.size() > 0) {
				AddGoalBean addGoalBean = mGoalList.get(0);
				goalCalories = Integer.parseInt(addGoalBean.getCalories());
				goalSteps = Short.valueOf(addGoalBean.getSteps());
			}
		}
	}

	/**
	 * With no database helper the lists stay empty, yet totals are still calculated, so
	 * totalCalories then holds only the BMR estimates.
	 */
	private void getAllStepsAndCaloryFromDB() {
		if (Constants.databaseHelper != null) {
			mTotalStepsList.addAll(Constants.databaseHelper.getStepsData(preferences.getUserId()));
			mTotalCaloryList.addAll(Constants.databaseHelper.getCalories(preferences.getUserId()));
		}
		calculateTotalStepscalories();
	}

	/**
	 * totalStepsCovered is the sum of all stored steps. totalCalories is the stored calories plus
	 * an estimate for mTotalDays past days and one for today. With stored calories of 2000,
	 * mTotalDays 10 and 1500 for each estimate, it becomes 2000 + 15000 + 1500 = 18500.
	 */
	private void calculateTotalStepscalories() {
		for (StepsBeans stepsbean : mTotalStepsList) {
			totalStepsCovered += stepsbean.getSteps();
		}
		for (CaloryBeans caloryBean : mTotalCaloryList) {
			totalCalories = (long) (totalCalories + caloryBean.getCalory());
		}
		double bmrOfDay, bmrOfToday;
		// The past-day estimate is computed once, for the moment exactly 24 hours before now, and
		// reused for every past day.
		bmrOfDay = helper.calculateCalories(bundle.getString("height"),
				bundle.getString("weight"), bundle.getString("bdate"),
				bundle.getDouble("bodyFat"), bundle.getString("gender"),
				(Calendar.getInstance().getTimeInMillis() - 24 * 60 * 60 * 1000l));
		bmrOfToday = helper.calculateCalories(bundle.getString("height"),
				bundle.getString("weight"), bundle.getString("bdate"),
				bundle.getDouble("bodyFat"), bundle.getString("gender"),
				(Calendar.getInstance().getTimeInMillis()));

		// The cast to long drops the fraction after each addition.
		totalCalories = (long) (totalCalories + (mTotalDays * bmrOfDay));
		totalCalories = (long) (totalCalories + bmrOfToday);

	}

	/**
	 * Every page layout must contain all eight text ids, because each lookup result is used
	 * without a null check.
	 */
	private void setTypefaceToViews(View mView) {

		Typeface text = Typeface.createFromAsset(getAssets(),
				"fonts/futralt_bt.ttf");
		Typeface number = Typeface.createFromAsset(getAssets(),
				"fonts/futuram1.ttf");

		TextView tv_suggestion = (TextView) mView
				.findViewById(R.id.tv_suggestion);
		tv_suggestion.setTypeface(text);

		TextView tv_steps = (TextView) mView.findViewById(R.id.tv_steps);
		tv_steps.setTypeface(text);

		TextView tv_daily = (TextView) mView.findViewById(R.id.tv_daily);
		tv_daily.setTypeface(text);

		TextView tv_total = (TextView) mView.findViewById(R.id.tv_total);
		tv_total.setTypeface(text);

		TextView tv_cov = (TextView) mView.findViewById(R.id.tv_cov);
		tv_cov.setTypeface(text);
		TextView tv_daily_count = (TextView) mView
				.findViewById(R.id.tv_daily_count);
		tv_daily_count.setTypeface(number);

		TextView tv_total_count = (TextView) mView
				.findViewById(R.id.tv_total_count);
		tv_total_count.setTypeface(number);

		TextView tv_cov_count = (TextView) mView
				.findViewById(R.id.tv_cov_count);
		tv_cov_count.setTypeface(number);

	}

	/**
	 * The corner the pager grows from follows pos: 1 top-left, 2 top-right, 3 bottom-left, 4
	 * bottom-right, scaling from 10% to full size over 1500 ms while slowing down. pos must be 1
	 * to 4, otherwise scaleAnimation stays null and setInterpolator throws.
	 */
	private void showAnimation() {
		ScaleAnimation scaleAnimation = null;

		if (pos == 1) {
			scaleAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		} else if (pos == 2) {
			scaleAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		} else if (pos == 3) {
			scaleAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

		} else if (pos == 4) {
			scaleAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		}
		// The pager is moved to the requested page before the animation starts, so the page being
		// scaled in is the selected one.
		pager.setCurrentItem(pos - 1);
		scaleAnimation.setInterpolator(new DecelerateInterpolator());
		scaleAnimation.setDuration(1500);
		// Keeps the pager at its final full scale after the animation ends.
		scaleAnimation.setFillAfter(true);

		pager.startAnimation(scaleAnimation);

		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(this, AnalysisActivity.class);
		intent.putExtra("pos", pos);
		intent.putExtra("time", timeinmillis);
		intent.putExtra("neutral", daysBack);
		switch (v.getId()) {
		// Listeners for the analysis buttons are set in the setXValue methods, so these cases can
		// only fire after the pages have been filled.
		case R.id.iv_arrow_left:
			changeValuesInViewsLeft();
			break;
		case R.id.tv_title:
			// The picked date comes back through setDate, which converts it into daysBack.
			DateDialogFragment dateDialogFragment = new DateDialogFragment();
			dateDialogFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		case R.id.iv_arrow_right:
			changeValuesInViewRight();
			break;
		case R.id.ibAnalysiswei:
			Helper.showToast(IndividualGoalActivity.this);
			break;
		case R.id.ibAnalysisSteps:
			startActivity(intent);
			new Helper().setActivityForwardAnimation(IndividualGoalActivity.this);
			break;
		case R.id.ibAnalysisDis:
			intent.putExtra("stepLen", stepLen);
			startActivity(intent);
			new Helper().setActivityForwardAnimation(IndividualGoalActivity.this);
			break;
		case R.id.ibAnalysisCalory:
			startActivity(intent);
			new Helper().setActivityForwardAnimation(IndividualGoalActivity.this);
			break;

		case R.id.iv_back:
			finishMe();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishMe();
	}

	/**
	 * Back arrow and system back both end here, and super.onBackPressed is not called, so closing
	 * the screen is left to Helper.setActivityBackAnimation.
	 */
	private void finishMe() {
		new Helper().setActivityBackAnimation(this);
	}

	/**
	 * Only the calorie page is filled here; calculateData fills the steps and distance pages on a
	 * separate path.
	 */
	private void setGoalsValue() {
		if (views != null && views.size() > 0) {
			setCaloryValue(views.get(1));
		}

	}

	private void setWeightValue(View view) {

		view.findViewById(R.id.ibAnalysiswei).setOnClickListener(this);

		TextView tvSugg = (TextView) view.findViewById(R.id.tv_suggestion);
		TextView tvCount = (TextView) view.findViewById(R.id.tv_total_count);

		PersonalDataBean bean = null;
		AddGoalBean bean2 = null;
		String myWeight = "0";
		String targetwei = "0";
		if (Constants.databaseHelper != null) {
			bean = Constants.databaseHelper.getPersonalData(preferences
					.getUserId());
			bean2 = Constants.databaseHelper.getGoal(preferences.getUserId());
		}

		if (bean != null) {
			myWeight = bean.getWeight();
		}
		if (bean2 != null) {
			targetwei = bean2.getWeight();
		}

		try {
			int diff = Integer.parseInt(myWeight) - Integer.parseInt(targetwei);
			tvCount.setText(bean.getWeight());

			if (diff > 0) {
				tvSugg.setText(getString(R.string.you_need_to) + " " + 0 + " "
						+ getString(R.string.more_wei));
			} else {
				tvSugg.setText(getString(R.string.you_need_togain) + " " + 0
						+ " " + getString(R.string.more_wei));
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Reads the "is_kms" flag from preferences named after the package, defaulting to kilometres.
	 * For miles, metre values are divided by 1000 and multiplied by 0.621, so a distance of 5000
	 * shows as 3.105 before formatting to 2 decimals.
	 */
	private void setDistanceValue(View view) {

		boolean distanceType = getSharedPreferences(getPackageName(),
				MODE_PRIVATE).getBoolean("is_kms", true);
		if (!distanceType) {

			TextView mTvSugg = (TextView) view
					.findViewById(R.id.tv_suggestion);
			// Compares the day's distance with goalDistance, the 30-day step target times stepLen,
			// and picks the suggestion text from the result.
			int percentage = helper.getPercentage(distance, goalDistance);
			setDisanceTextAsPerPercentage(mTvSugg, percentage, goalDistance,
					distance);

			TextView mStepstarget = (TextView) view
					.findViewById(R.id.tv_total_count);
			double disInKm = (distance / 1000.0) * MILES_PER_KILOMETER;
			mStepstarget.setText("" + helper.getFormatNumber(disInKm, 2));

			TextView mStepsCovered = (TextView) view
					.findViewById(R.id.tv_cov_count);
			// Lifetime distance comes from all stored steps: 100000 steps at a stepLen of 0.7 give
			// 70 km, or 43.47 miles.
			double totalDisInKm = (totalStepsCovered * stepLen / 1000.0) * MILES_PER_KILOMETER;
			mStepsCovered.setText("" + helper.getFormatNumber(totalDisInKm, 1));

			view.findViewById(R.id.ibAnalysisDis).setOnClickListener(this);
			TextView mStepsDailyAvg = (TextView) view
					.findViewById(R.id.tv_daily_count);
			double targetDisInKm = (goalDistance / 1000.0)
					* MILES_PER_KILOMETER;
			mStepsDailyAvg
					.setText("" + helper.getFormatNumber(targetDisInKm, 2));

		} else {

			TextView mTvSugg = (TextView) view
					.findViewById(R.id.tv_suggestion);
			int percentage = helper.getPercentage(distance, goalDistance);
			setDisanceTextAsPerPercentage(mTvSugg, percentage, goalDistance,
					distance);

			TextView mStepstarget = (TextView) view
					.findViewById(R.id.tv_total_count);
			double disInKm = (distance / 1000.0);
			mStepstarget.setText("" + helper.getFormatNumber(disInKm, 2));

			TextView mStepsCovered = (TextView) view
					.findViewById(R.id.tv_cov_count);
			double totalDisInKm = (totalStepsCovered * stepLen / 1000.0);
			mStepsCovered.setText("" + helper.getFormatNumber(totalDisInKm, 1));

			view.findViewById(R.id.ibAnalysisDis).setOnClickListener(this);
			TextView mStepsDailyAvg = (TextView) view
					.findViewById(R.id.tv_daily_count);
			double targetDisInKm = (goalDistance / 1000.0);
			mStepsDailyAvg
					.setText("" + helper.getFormatNumber(targetDisInKm, 2));
		}

	}

	/**
	 * Shows the day's calories, which are the stored ones plus the BMR estimate, the lifetime
	 * total and the goal from the goal record. A positive count and a count of 0 or less use
	 * different unit strings.
	 */
	private void setCaloryValue(View view) {
		TextView mTvSugg = (TextView) view.findViewById(R.id.tv_suggestion);

		if (calories > 0) {
			mTvSugg.setText(getString(R.string.youhaveburned) + " "
					+ (int) calories + " "
					+ getString(R.string.caloriesinsmall));
		} else {
			mTvSugg.setText(getString(R.string.youhaveburned) + " "
					+ (int) calories + " " + getString(R.string.caloryinsmall));
		}

		TextView mStepsDailyAvg = (TextView) view
				.findViewById(R.id.tv_daily_count);

		TextView mStepstarget = (TextView) view
				.findViewById(R.id.tv_total_count);
		mStepstarget.setText("" + (int) calories);

		TextView mStepsCovered = (TextView) view
				.findViewById(R.id.tv_cov_count);
		// helper.changeNumber formats the lifetime total, which includes the per-day estimates
		// added in calculateTotalStepscalories.
		mStepsCovered.setText(helper.changeNumber(totalCalories,
				IndividualGoalActivity.this));

		view.findViewById(R.id.ibAnalysisCalory).setOnClickListener(this);
		mStepsDailyAvg.setText("" + (int) goalCalories);
	}

	/**
	 * The daily figure on this page is the target derived from the last 30 days, not the stored
	 * step goal.
	 */
	private void setStepsValue(View view) {
		TextView mTvSugg = (TextView) view.findViewById(R.id.tv_suggestion);
		int percentage = helper.getPercentage(steps, evlemexStepsTarget);
		setStepsTextAsPerPercentage(mTvSugg, percentage, evlemexStepsTarget,
				steps);

		TextView mStepstarget = (TextView) view
				.findViewById(R.id.tv_total_count);
		mStepstarget.setText("" + (int) steps);

		TextView mStepsCovered = (TextView) view
				.findViewById(R.id.tv_cov_count);
		mStepsCovered
				.setText(helper.changeNumber(totalStepsCovered, this));

		view.findViewById(R.id.ibAnalysisSteps).setOnClickListener(this);
		TextView mStepsDailyAvg = (TextView) view
				.findViewById(R.id.tv_daily_count);
		mStepsDailyAvg.setText("" + evlemexStepsTarget);
	}

	/**
	 * Chooses one of five messages by percentage band: 25 or less, 26 to 49, 50 to 74, 75 to 99,
	 * and 100 or more. With a target of 8000 and 3000 steps taken, a percentage of 37 gives the
	 * second message with 3000 done and 5000 to go. At 100 or more, a regularDays count above 1
	 * shows a streak instead of the target.
	 */
	private void setStepsTextAsPerPercentage(TextView mTvSugg, int percentage,
			int target, int today) {
		int diff = target - today;

		if (percentage <= 25) {
			mTvSugg.setText(getString(R.string.weare) + " " + diff + " "
					+ getString(R.string.stepsto));
		} else if (percentage > 25 && percentage < 50) {
			mTvSugg.setText(getString(R.string.tahtit) + " " + today + " "
					+ getString(R.string.stepsdown) + " " + diff + " "
					+ getString(R.string.togo));
		} else if (percentage >= 50 && percentage < 75) {
			mTvSugg.setText(getString(R.string.youaremore) + " " + diff + " "
					+ getString(R.string.stepsleft));
		} else if (percentage >= 75 && percentage < 100) {
			mTvSugg.setText(getString(R.string.almostthere) + " " + diff + " "
					+ getString(R.string.almoststepsto));
		} else if (percentage >= 100) {
			if (regularDays <= 1) {
				mTvSugg.setText(getString(R.string.congo) + " " + target + " "
						+ getString(R.string.congosteps));
			} else {
				mTvSugg.setText(getString(R.string.wow) + " " + regularDays
						+ " " + getString(R.string.daysinaraw));
			}

		}
	}

	/**
	 * Uses the same bands as the step messages, but the values are distances. target, today and
	 * the remaining gap are converted from metres to km, or to miles when "is_kms" is false. Each
	 * is then formatted to 2 decimals. A target of 5600 with 2000 done leaves 3.6 km, or 2.2356
	 * miles before formatting.
	 */
	private void setDisanceTextAsPerPercentage(TextView mTvSugg,
			int percentage, long target, long today) {
		SharedPreferences SP = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
		boolean distanceType = SP.getBoolean("is_kms", true);
		long diff2 = target - today;

		double diffInKm = diff2 / 1000.0;
		if (!distanceType) {
			diffInKm = diffInKm * MILES_PER_KILOMETER;
		}
		String diff = helper.getFormatNumber(diffInKm, 2);

		double targetd = target / 1000.0;
		double todayd = today / 1000.0;
		if (!distanceType) {
			targetd = targetd * MILES_PER_KILOMETER;
			todayd = todayd * MILES_PER_KILOMETER;
		}
		String targetStr = helper.getFormatNumber(targetd, 2);
		String todayStr = helper.getFormatNumber(todayd, 2);

		// The miles branch uses its own strings so that the unit named in each message matches the
		// converted numbers.
		if (!distanceType) {
			if (percentage <= 25) {
				mTvSugg.setText(getString(R.string.weare) + " " + diff + " "
						+ getString(R.string.mdistato));
			} else if (percentage > 25 && percentage < 50) {
				mTvSugg.setText(getString(R.string.tahtit) + " " + todayStr
						+ " " + getString(R.string.mdisdown) + " " + diff + " "
						+ getString(R.string.togo));
			} else if (percentage >= 50 && percentage < 75) {
				mTvSugg.setText(getString(R.string.youaremore) + " " + diff
						+ " " + getString(R.string.mdisleft));
			} else if (percentage >= 75 && percentage < 100) {
				mTvSugg.setText(getString(R.string.almostthere) + " " + diff
						+ " " + getString(R.string.malmostdisto));
			} else if (percentage >= 100) {
				if (regularDays <= 1) {
					mTvSugg.setText(getString(R.string.congo) + " " + targetStr
							+ " " + getString(R.string.mcongodis));
				} else {
					mTvSugg.setText(getString(R.string.wow) + " " + regularDays
							+ " " + getString(R.string.daysinaraw));
				}
			}
		} else {
			if (percentage <= 25) {
				mTvSugg.setText(getString(R.string.weare) + " " + diff + " "
						+ getString(R.string.distato));
			} else if (percentage > 25 && percentage < 50) {
				mTvSugg.setText(getString(R.string.tahtit) + " " + todayStr
						+ " " + getString(R.string.disdown) + " " + diff + " "
						+ getString(R.string.togo));
			} else if (percentage >= 50 && percentage < 75) {
				mTvSugg.setText(getString(R.string.youaremore) + " " + diff
						+ " " + getString(R.string.disleft));
			} else if (percentage >= 75 && percentage < 100) {
				mTvSugg.setText(getString(R.string.almostthere) + " " + diff
						+ " " + getString(R.string.almostdisto));
			} else if (percentage >= 100) {
				if (regularDays <= 1) {
					mTvSugg.setText(getString(R.string.congo) + " " + targetStr
							+ " " + getString(R.string.congodis));
				} else {
					mTvSugg.setText(getString(R.string.wow) + " " + regularDays
							+ " " + getString(R.string.daysinaraw));
				}
			}
		}
	}

	/**
	 * Moves one day older. With mTotalDays 5 and daysBack already 5, or with mTotalDays 0, it
	 * shows the no-earlier-data toast instead.
	 */
	private void changeValuesInViewsLeft() {
		if (mTotalDays > 0 && daysBack < mTotalDays) {
			daysBack++;
			setData();
		} else {
			Toast.makeText(this, getString(R.string.noMorePriData),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * No lower bound is checked here; setData hides the right arrow on today, so daysBack stays at
	 * 0 or above through the arrows.
	 */
	private void changeValuesInViewRight() {
		// Moves one day toward today and redraws all pages through setData.
		daysBack--;
		setData();
	}

	/**
	 * Turns the timestamp into the start and end of its local calendar day, in seconds, because
	 * record timestamps are compared in seconds. Dividing by 1000 also drops the milliseconds that
	 * Calendar.set leaves in place.
	 */
	public void changeData(final long timeInMillis) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);

		final Calendar calendarmin = Calendar.getInstance();
		calendarmin.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0,
				0);

		final Calendar calendarmax = Calendar.getInstance();
		calendarmax.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 23,
				59, 59);
		long min = calendarmin.getTimeInMillis() / 1000;
		long max = calendarmax.getTimeInMillis() / 1000;

		// target is taken over the 30 days ending with the selected day
		// The window is 30 * 86400 = 2592000 seconds back from the end of the selected day.
		evlemexStepsTarget = helper.getTotalStepsTarget(
				preferences.getUserId(), max - (30 * 24 * 60 * 60), max);
		// The distance goal is the step target in steps times stepLen: 8000 × 0.7 gives 5600, cut
		// down to a whole number.
		goalDistance = (long) (evlemexStepsTarget * stepLen);

		calculateData(getStepsList(min, max), getCaloryList(min, max));
	}

	/**
	 * Resets the day's values, then sums the day's records. When the target is reached, a
	 * background thread counts the run of earlier successful days before filling the steps and
	 * distance pages. Otherwise those pages are filled at once. The calorie page is filled in both
	 * cases.
	 */
	private void calculateData(List<StepsBeans> mStepList,
			List<CaloryBeans> mCaloryList) {
		double cal = 0;
		steps = 0;
		calories = 0;
		distance = 0;
		steps = calculateSteps(mStepList);
		if (mCaloryList != null) {
			for (final CaloryBeans calorybean : mCaloryList) {
				cal += calorybean.getCalory();
			}
		}
		// The int cast truncates: 4321 steps × 0.75 gives 3240.75, stored as 3240.
		distance = (int) (stepLen * steps);
		calories = getCaloriesUsingAlgo(cal);

		if (steps >= evlemexStepsTarget) {
			daysToCompleteTheGoals(daysBack);
		} else {
			setStepsAndDistanceGoal();
		}

		setGoalsValue();
	}

	private void setStepsAndDistanceGoal() {
		if (views == null || views.size() <= 0) {
			return;
		} else {
			setStepsValue(views.get(0));
			setDistanceValue(views.get(2));
		}
	}

	/**
	 * A null or empty list gives 0 steps.
	 */
	private int calculateSteps(List<StepsBeans> mStepList) {
		int steps = 0;
		if (mStepList != null) {
			if (mStepList.size() > 0) {
				for (final StepsBeans stepsBean : mStepList) {
					steps += stepsBean.getSteps();
				}
			}
		}
		return steps;
	}

	/**
	 * Adds one BMR estimate for the shown moment to the day's stored calories and rounds the
	 * result: 350.4 + 1500.3 = 1850.7 gives 1851. It reads timeinmillis, which setData sets before
	 * calling changeData.
	 */
	private int getCaloriesUsingAlgo(double calory) {
		double bmr;
		bmr = helper.calculateCalories(this.bundle.getString("height"),
				this.bundle.getString("weight"), this.bundle.getString("bdate"),
				this.bundle.getDouble("bodyFat"),
				this.bundle.getString("gender"), (timeinmillis));
		calory += bmr;
		return (int) Math.round(calory);
	}

	/**
	 * Filters the cached list with no database query, so it can also be called from the streak
	 * thread. The bounds are strict: a record stamped exactly at midnight or at 23:59:59 is left
	 * out.
	 */
	private List<StepsBeans> getStepsList(long min, long max) {
		final List<StepsBeans> mListOfDay = new ArrayList<StepsBeans>();
		long timestamp;
		for (final StepsBeans stepsBeans : mTotalStepsList) {
			timestamp = stepsBeans.getTimestamp();
			if (timestamp > min && timestamp < max) {
				mListOfDay.add(stepsBeans);
			}
		}
		return mListOfDay;
	}

	private List<CaloryBeans> getCaloryList(long min, long max) {
		final List<CaloryBeans> mListOfDay = new ArrayList<CaloryBeans>();
		long timestamp;
		for (final CaloryBeans caloryBean : mTotalCaloryList) {
			timestamp = caloryBean.getTimestamp();
			if (timestamp > min && timestamp < max) {
				mListOfDay.add(caloryBean);
			}
		}
		return mListOfDay;
	}

	/**
	 * month is 0-based, as Calendar expects. The picked midnight is compared with now, and whole
	 * days are counted with the remainder dropped. At 15:00 a date three days earlier gives 3 days
	 * and 15 hours, so daysBack becomes 3. Today gives 0, and future dates are ignored.
	 */
	public void setDate(int year, int month, int date) {

		Calendar calendar1 = Calendar.getInstance();

		Calendar calendar2 = Calendar.getInstance();
		calendar2.set(year, month, date, 0, 0, 0);

		long time1 = calendar1.getTimeInMillis();
		long time2 = calendar2.getTimeInMillis();

		if (time2 < time1) {
			long diff = time1 - time2;
			long millisInday = 24 * 60 * 60 * 1000l;
			int dayDiff = (int) (diff / millisInday);

			if (dayDiff <= mTotalDays) {
				daysBack = dayDiff;
				setData();
			} else {
				Toast.makeText(this, getString(R.string.noMorePriData),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void setData() {
		final Calendar calendar = Calendar.getInstance();
		long timeInmillis = calendar.getTimeInMillis();
		// 24L keeps the product in long arithmetic; with int math daysBack * 86400000 overflows
		// once daysBack passes 24 days (2^31 / 86400000 is about 24.8).
		timeInmillis -= (daysBack * 24L * 60 * 60 * 1000);
		// Stored before changeData, because getCaloriesUsingAlgo and the analysis intent read this
		// field.
		this.timeinmillis = timeInmillis;
		changeData(timeInmillis);

		// The header shows a formatted date for two or more days back, "yesterday" for one, and
		// "today" otherwise. On today the right arrow is hidden, which keeps daysBack from going
		// below 0.
		if (daysBack > 1) {
			String date = helper.setDate(timeInmillis);
			mTvHeader.setText(date);
			findViewById(R.id.iv_arrow_right).setVisibility(View.VISIBLE);
		} else if (daysBack == 1) {
			mTvHeader.setText(getString(R.string.yesterday));
			findViewById(R.id.iv_arrow_right).setVisibility(View.VISIBLE);
		} else {
			mTvHeader.setText(getString(R.string.today_txt));
			findViewById(R.id.iv_arrow_right).setVisibility(View.GONE);
		}
	}

	/**
	 * The step target for the shown day, taken from the 30-day window that ends with that day.
	 */
	private int evlemexStepsTarget;
	/**
	 * calories, steps and distance belong to the shown day only, while totalStepsCovered covers
	 * every stored record.
	 */
	private int daysBack, mTotalDays, calories, steps, distance, totalStepsCovered;
	/**
	 * goalDistance is in the same units as distance, that is, steps times stepLen.
	 */
	private long totalCalories, goalDistance;
	private short goalSteps;
	private int goalCalories;
	/**
	 * The moment being shown: daysBack times 24 hours before the time setData ran.
	 */
	private long timeinmillis;
	private TextView mTvHeader;
	private List<StepsBeans> mTotalStepsList;
	private List<CaloryBeans> mTotalCaloryList;
	private ImageView mIvArrLeft, mIvArrRgt;
	/**
	 * Length of the run of consecutive days reaching their step target, ending with the shown day;
	 * it is set by daysToCompleteTheGoals.
	 */
	private int regularDays;
	private Helper helper;

	private EvlemexPreferences preferences;
	/**
	 * Kept so that height, weight, bdate, bodyFat and gender can be read again for each calorie
	 * estimate.
	 */
	private Bundle bundle;

	private WebView wvSteps;
	private WebView wvDis;
	private WebView wvCal;

	private double stepLen;

	/**
	 * Kilometres are multiplied by this to give miles.
	 */
	static final double MILES_PER_KILOMETER = 0.621;

	/**
	 * JavaScript and file access are turned on so the asset HTML animations can run inside the
	 * WebViews.
	 */
	private void webViewInit(WebView webView) {
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * regularDays starts at 1 for the shown day. The thread then walks older days one at a time,
	 * counting each day that reached its own 30-day target. It stops at the first miss or at the
	 * end of the history, and only then fills the steps and distance pages. The daysBack parameter
	 * hides the field, so later arrow clicks do not move the starting day.
	 */
	private void daysToCompleteTheGoals(final int daysBack) {
		regularDays = 1;

		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				Calendar calendar = Calendar.getInstance(Locale.getDefault());

				Calendar calendarmin = Calendar.getInstance();
				Calendar calendarmax = Calendar.getInstance();

				int checkedDaysBack = daysBack;
				// Days still available before the oldest recorded day. For example, mTotalDays 10
				// and daysBack 2 checks at most 7 earlier days, from 3 to 9 days back.
				int totaldays = mTotalDays - daysBack - 1;
				long steptarget;
				int steps;

				Calendar cal = Calendar.getInstance();

				// count the preceding days on which the step target was also reached
				while (totaldays > 0) {

					totaldays = totaldays - 1;
					checkedDaysBack = checkedDaysBack + 1;
					// Days are counted back from the current time, not from timeinmillis; the
					// 1000l keeps the product in long arithmetic.
					long millis = calendar.getTimeInMillis() - checkedDaysBack
							* (24 * 60 * 60 * 1000l);

					cal.setTimeInMillis(millis);

					calendarmin.set(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0,
							0, 0);

					calendarmax.set(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
							23, 59, 59);
					long min = calendarmin.getTimeInMillis() / 1000;
					long max = calendarmax.getTimeInMillis() / 1000;

					// The target is recomputed for each checked day, because its 30-day window
					// moves with that day.
					steptarget = helper.getTotalStepsTarget(
							preferences.getUserId(), max - (30 * 24 * 60 * 60),
							max);

					List<StepsBeans> list = getStepsList(min, max);
					steps = calculateSteps(list);
					if (steps >= steptarget) {
						regularDays++;
					} else {
						break;
					}
				}

				// Views are only changed on the UI thread, so the page updates are posted there
				// once counting ends.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (views == null || views.size() <= 0) {
							return;
						} else {
							setStepsValue(views.get(0));
							setDistanceValue(views.get(2));
						}
					}
				});
			}

		};
		thread.start();
	}
}
