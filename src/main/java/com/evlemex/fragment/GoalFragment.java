/*
 * Shows one day's step, calorie, distance, weight and heart-rate figures on paired cards. One card
 * of each pair measures against goals held by the host HomeActivity (the "U"/user views) and the
 * other against fixed or derived Evlemex goals (the "T" values). Stored step and calorie rows are
 * loaded into mTotalStepsList and mTotalCaloryList, and changeData keeps only one calendar day.
 * calculateData sums that day into the steps, calories, distance and minutes fields, and setValues
 * writes the labels and works out the percentages. Each WebView then receives half its percentage
 * through getData when its page loads, which is why every update ends in reload(). Every path
 * casts getActivity() to HomeActivity, so the fragment only works inside that activity.
 */
package com.evlemex.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.DeviceSetupStep2;
import com.evlemex.HomeActivity;
import com.evlemex.IndividualGoalActivity;
import com.evlemex.R;
import com.evlemex.RemoveReplaceMymo;
import com.evlemex.ScaleMainActivity;
import com.evlemex.EvlemexApplication;
import com.evlemex.async.SyncPMDataAsync;
import com.evlemex.beans.CaloryBeans;
import com.evlemex.beans.DeviceBean;
import com.evlemex.beans.ScaleBean;
import com.evlemex.beans.StepsBeans;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.CustomTypefaceSpan;
import com.evlemex.helper.Helper;
import com.evlemex.hrm.DeviceControlActivity;
import com.evlemex.preferences.EvlemexPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Handles clicks on the icons and hexagon, and touches on the eight WebView gauges. Both open the
 * matching detail or scale screen.
 */
public class GoalFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	private View view;

	/**
	 * Front (Evlemex) card of the steps pair. back is its user-side counterpart, and the
	 * cal/dis/wei fields form the other three pairs.
	 */
	private View face;

	private View back;
	private View calface;

	private View calback;
	private View disface;

	private View disback;
	private View weiface;

	private View weiback;
	/**
	 * Flip animators. Each card gets its own AnimatorSet because a set has only one target. The
	 * left sets turn the Evlemex face out and the user back in, and the right sets do the reverse.
	 */
	private AnimatorSet setleftin;

	private AnimatorSet setleftout;
	private AnimatorSet setcalleftin;

	private AnimatorSet setcalleftout;
	private AnimatorSet setdisleftin;

	private AnimatorSet setdisleftout;
	private AnimatorSet setweileftin;

	private AnimatorSet setweileftout;
	private AnimatorSet setrightin;

	private AnimatorSet setrightout;

	private AnimatorSet setcalrightin;

	private AnimatorSet setcalrightout;

	private AnimatorSet setdisrightin;

	private AnimatorSet setdisrightout;

	private AnimatorSet setweirightin;

	private AnimatorSet setweirightout;

	/**
	 * Medium font, used for values. ttf_l is the light font, used for labels and units. Both are
	 * created in initViews and dropped in onDestroyView.
	 */
	private Typeface ttf_m;

	private Typeface ttf_l;

	private TextView tv_step_count;
	private TextView tv_step_countU;
	private TextView tv_calories_count;
	private TextView tv_calories_countU;
	private TextView tv_min;

	private TextView tvDisCount;

	private TextView tvDisCountU;
	private Helper mHelper;
	private EvlemexPreferences preferences;
	private List<StepsBeans> mTotalStepsList;
	private List<CaloryBeans> mTotalCaloryList;

	/**
	 * Time inside the day currently shown. changeData replaces it, and getCaloriesUsingAlgo passes
	 * it to the calorie helper.
	 */
	private long timeInMillis;

	/**
	 * Selects which set of pages fadingAnimation reloads and which icon it shows. It is toggled at
	 * the end of every fade.
	 */
	private boolean is_user;
	private WebView mWvSteps;
	private WebView mWvCal;
	private WebView mWvdis;
	private WebView mWvWei;
	private WebView mWvStepsU;
	private WebView mWvCalU;
	private WebView mWvdisU;
	private WebView mWvWeiU;
	private ScaleBean bean;

	private int steps = 0;

	private int calories = 0;

	/**
	 * Number of step records in the shown day, as counted by calculateData, not a measured
	 * duration.
	 */
	private int minutes;

	/**
	 * Distance in whole metres: step length × steps, truncated.
	 */
	private int distance;

	private int weight;

	private final String TAG = GoalFragment.class.getName();

	/**
	 * Fill level sent to the user steps page: half the capped percentage, so 0 to 50. numCal and
	 * numDis work the same way.
	 */
	private int numStep = 1;

	private int numCal = 1;

	private int numDis = 1;
	/**
	 * Fill levels for the Evlemex pages, computed like numStep but against the Evlemex goals.
	 */
	private int numStepT = 1;

	private int numCalT = 1;

	private int numDisT = 1;

	/**
	 * No shown code assigns numWeiT or numWeiU after this, so both weight pages always receive 50,
	 * which matches the fixed 100% label setWeight writes.
	 */
	private int numWeiT = 50;

	private int numWeiU = 50;
	private Fragment mFragment = this;

	/**
	 * true while the Evlemex faces are in front. flipAnimation reads it to choose the flip
	 * direction.
	 */
	private boolean isEvlemex = true;

	static final double MILES_PER_KILOMETER = 0.621;

	DeviceControlActivity heartrate;
	public static final String MyPREFERENCES = "VRPrefs";
	SharedPreferences sharedpreferences;
	public TextView tv_heart_beat;
	/**
	 * Set by checkMymoStatus once a device row "101" is found.
	 */
	private boolean isMymoAdded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTotalStepsList = new ArrayList<StepsBeans>();
		mTotalCaloryList = new ArrayList<CaloryBeans>();
		mHelper = new Helper();
		// Starting day for the calorie helper, used until changeData supplies the day actually
		// shown.
		timeInMillis = mHelper.getTodayTimeInMilliSec();
		preferences = EvlemexPreferences
				.getEvlemexPreference(getActivity());
		mTotalCaloryList = new ArrayList<CaloryBeans>();
	}

	/**
	 * Clears and refills both lists from the database, sorts them, and then shows the day that is
	 * daysBack days back.
	 */
	private void retrieveStepsAndCalory() {
		// The lists are cleared before addAll so that repeated calls (from setStepCount or
		// onCreateView) do not duplicate rows.
		if (mTotalStepsList.size() > 0)
			mTotalStepsList.clear();
		if (mTotalCaloryList.size() > 0)
			mTotalCaloryList.clear();
		if (Constants.databaseHelper == null)
			Constants.databaseHelper = OpenHelperManager.getHelper(
					getActivity().getApplicationContext(),
					DatabaseHelper.class);
		if (preferences == null)
			preferences = EvlemexPreferences
					.getEvlemexPreference(getActivity());
		mTotalStepsList.addAll(Constants.databaseHelper
				.getStepsData(preferences.getUserId()));
		mTotalCaloryList.addAll(Constants.databaseHelper
				.getCalories(preferences.getUserId()));
		// Sorted by the beans' own ordering, because calculateTotalDays reads the last element as
		// its reference row.
		Collections.sort(mTotalStepsList);
		Collections.sort(mTotalCaloryList);
		((HomeActivity) getActivity())
				.setmTotalDays(calculateTotalDays(mTotalStepsList));
		((HomeActivity) getActivity()).setVisiblityOfArrowbuttons(true, false);
		Calendar calendar=Calendar.getInstance();
		// The long literal stops daysBack × 86400000 from overflowing int. At 25 days the product
		// is 2,160,000,000, which is already above 2,147,483,647.
		long timeInmillis=calendar.getTimeInMillis();
		// go back daysBack days from now (one day = 86400000 ms)
		long dateToShow=timeInmillis-((HomeActivity)getActivity()).daysBack*86400000L;

		// changeData uses only the calendar date of this value, so the time of day carried over
		// from now does not matter.
		changeData(dateToShow);
	}

	/**
	 * Fills both weight labels from HomeActivity.weight, which is a string parsed as kilograms.
	 */
	private void setWeight() {
		HomeActivity mHome = ((HomeActivity) getActivity());
		TextView mTvwei = ((TextView) view.findViewById(R.id.tv_wei_count));
		TextView mTvweiu = ((TextView) view
				.findViewById(R.id.tv_wei_count_user));
		// This local shadows the preferences field. It reads the default shared preferences, where
		// "weightType" is stored.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Type "2" shows pounds at 2.2 lb per kg, to one decimal. For example, "70" becomes 154.0
		// lbs. Any other value, including the default "1", shows kilograms.
		if (preferences.getString("weightType", "1").equalsIgnoreCase("2")) {
			if (mHome.weight != null) {
				mTvwei.setText(setCustomTypeFace(ttf_m, ttf_l,
						mHelper.getFormatNumber(
								Double.parseDouble(mHome.weight) * 2.2, 1)
								+ " " + getString(R.string.lbs), 2, false));
				mTvweiu.setText(setCustomTypeFace(ttf_m, ttf_l,
						mHelper.getFormatNumber(
								Double.parseDouble(mHome.weight) * 2.2, 1)
								+ " " + getString(R.string.lbs), 2, false));
			} else {
				// With no weight yet, a zero is shown.
				mTvwei.setText(setCustomTypeFace(ttf_m, ttf_l, "0 "
						+ getString(R.string.kg), 2, false));
				mTvweiu.setText(setCustomTypeFace(ttf_m, ttf_l, "0 "
						+ getString(R.string.kg), 2, false));
			}
		} else {

			if (mHome.weight != null) {
				mTvwei.setText(setCustomTypeFace(ttf_m, ttf_l,
						mHelper.getFormatNumber(Double.parseDouble(mHome.weight),
								1)
								+ " " + getString(R.string.kg), 2, false));
				mTvweiu.setText(setCustomTypeFace(ttf_m, ttf_l,
						mHelper.getFormatNumber(Double.parseDouble(mHome.weight),
								1)
								+ " " + getString(R.string.kg), 2, false));
			} else {
				mTvwei.setText(setCustomTypeFace(ttf_m, ttf_l, "0 "
						+ getString(R.string.kg), 2, false));
				mTvweiu.setText(setCustomTypeFace(ttf_m, ttf_l, "0 "
						+ getString(R.string.kg), 2, false));
			}
		}
		TextView mTvweiPer = ((TextView) view.findViewById(R.id.tv_wei_per));
		TextView mTvweiPerU = ((TextView) view
				.findViewById(R.id.tv_wei_per_user));
		mTvweiPerU.setText("100" + getString(R.string.percentage));
		mTvweiPer.setText("100" + getString(R.string.percentage));
		// Reloading re-runs onPageFinished, which sends numWeiT and numWeiU to the pages.
		mWvWei.reload();
		mWvWeiU.reload();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. The view is returned below and stored in the field that every
		// finder method uses.
		view = inflater.inflate(R.layout.goal_fragment, null);

		if (Constants.databaseHelper == null)
			Constants.databaseHelper = OpenHelperManager.getHelper(
					getActivity().getApplicationContext(),
					DatabaseHelper.class);
		
		
		// Views must exist before retrieveStepsAndCalory, because its chain ends in setValues,
		// which writes to them.
		initViews();
		final SwipeRefreshLayout swipeView = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		swipeView.setColorScheme(android.R.color.holo_blue_dark,
				android.R.color.holo_blue_light, android.R.color.holo_green_light,
				android.R.color.holo_green_light);
		swipeView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The spinner stays on for 3 seconds, and then the sync check runs on the
						// main thread.
						swipeView.setRefreshing(true);
						Log.d("Swipe", "Refreshing Number");
						(new Handler()).postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeView.setRefreshing(false);

								try {
									if (CheckConnection
											.isConnection(getActivity())) {

										if (Constants.databaseHelper != null) {
											// The device is stored under the fixed key "101", the
											// same key checkMymoStatus and the sync call use.
											DeviceBean deviceBean = Constants.databaseHelper
													.getDevice("101");

											List<StepsBeans> mStepsList = Constants.databaseHelper
													.getUnsyncedStepsData();
											// This call's result is not kept. Only unsynced step
											// rows decide whether a sync starts.
											Constants.databaseHelper
													.getUnsyncedCaloryData();
											// A sync is sent only while unsynced step rows exist,
											// so each refresh retries until none remain.
											if (mStepsList.size() > 0) {
												if (mFragment instanceof GoalFragment)
													((GoalFragment) mFragment)
															.syncPMDataToServer(deviceBean
																	.getSerialNo());
											}
										}
									}
								} catch (Exception e) {
									// Any failure here, including a missing device row whose
									// serial is then read, is logged and swallowed so the refresh
									// gesture never crashes.
									Log.d("prob2", e.getMessage());

								}
							}
						}, 3000);
					}
				});

		// The login flag is read once and the whole "FROM_LOGIN" file is cleared at once, so later
		// recreations of the view do not repeat the prompt.
		SharedPreferences sp=getActivity().getSharedPreferences("FROM_LOGIN", Context.MODE_PRIVATE);
		boolean from_login=sp.getBoolean("from_login", false);
		sp.edit().clear().commit();

		// After a login, the remove/replace screen opens only when "MYMO_SERIAL" holds a non-empty
		// device name.
		if(from_login && !"".equals(getActivity().getSharedPreferences("MYMO_SERIAL", Context.MODE_PRIVATE).getString("deviceName",""))){
			Intent intent=new Intent(getActivity(),RemoveReplaceMymo.class);
			getActivity().startActivity(intent);
		}

		if (Constants.databaseHelper != null) {
			retrieveStepsAndCalory();
		}
		return view;
	}

	/**
	 * If device row "101" exists, it is recorded in isMymoAdded. Otherwise the user is asked to
	 * add a device. onResume calls it after a delay.
	 */
	public void checkMymoStatus(){
		if (Constants.databaseHelper == null)
			Constants.databaseHelper = OpenHelperManager.getHelper(
					getActivity().getApplicationContext(),
					DatabaseHelper.class);
		DeviceBean bean = Constants.databaseHelper
				.getDevice("101");
		if (bean != null)
			isMymoAdded = true;
		else
			showAddMymoDialog();
	}
	private void showAddMymoDialog() {
		AlertDialog.Builder builder;
		// Above API 14 the light device-default dialog theme is used. Otherwise the older dialog
		// theme is used.
		if (Build.VERSION.SDK_INT > 14) {
			builder = new AlertDialog.Builder(getActivity(),
					android.R.style.Theme_DeviceDefault_Light_Dialog);
		} else {
			builder = new AlertDialog.Builder(getActivity(),
					android.R.style.Theme_Dialog);
		}
		builder.setTitle(getString(R.string.add_new_mymo));
		builder.setMessage(getString(R.string.want_new_mymo));
		// OK starts device setup and clears the static removal flag in HomeActivity.
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getActivity(),
						DeviceSetupStep2.class);
				startActivity(intent);
				new Helper().setActivityForwardAnimation(getActivity());
				dialog.dismiss();
				HomeActivity.isMymoRemoved = false;
			}
		});
		// Cancel after a device removal clears the flag and shows dialog 12 through
		// afterRemoveMymo.
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (HomeActivity.isMymoRemoved) {
					HomeActivity.isMymoRemoved = false;
					afterRemoveMymo();
				}
			}
		});
		builder.create().show();
		// Clears the login flag here too, so a dialog reached from login does not trigger the
		// remove/replace prompt later.
		SharedPreferences sp=getActivity().getSharedPreferences("FROM_LOGIN", Context.MODE_PRIVATE);
		sp.edit().clear().commit();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so heart-rate broadcasts update the label
		// only while the fragment is resumed. The pairing matters: unregistering a receiver that
		// was never registered throws.
		getActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		if (((HomeActivity) getActivity()).mMainActivity != null) {
			((HomeActivity) getActivity()).mMainActivity.setPause(false);
		}
		// Delayed one second. If no device is stored under "101", the add dialog opens, unless the
		// screen was left meanwhile.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded())
					checkMymoStatus();
			}
		}, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mGattUpdateReceiver);
		if (((HomeActivity) getActivity()).mMainActivity != null) {
			((HomeActivity) getActivity()).mMainActivity.setPause(true);
		}
	}

	/**
	 * Initialises the views of the goal fragment.
	 */
	private void initViews() {
		// Card views and animators are bound first. Everything below depends on view already being
		// inflated.
		initAnimatingView();
		mWvStepsU = (WebView) view.findViewById(R.id.wvStepAnimUser);
		mWvCalU = (WebView) view.findViewById(R.id.wvCalAnimUser);
		mWvdisU = (WebView) view.findViewById(R.id.wvDisAnim_user);
		mWvWeiU = (WebView) view.findViewById(R.id.wvWeiAnimUser);

		mWvSteps = (WebView) view.findViewById(R.id.wvStepAnim);
		mWvCal = (WebView) view.findViewById(R.id.wvCalAnim);
		mWvdis = (WebView) view.findViewById(R.id.wvDisAnim);
		mWvWei = (WebView) view.findViewById(R.id.wvWeiAnim);

		// All eight gauges render in software with transparent backgrounds so the page shows
		// through onto the card.
		mWvSteps.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		mWvCal.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		mWvdis.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		mWvWei.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		mWvWeiU.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		mWvdisU.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		mWvCalU.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		mWvStepsU.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

		mWvStepsU.setBackgroundColor(Color.TRANSPARENT);
		mWvCalU.setBackgroundColor(Color.TRANSPARENT);
		mWvdisU.setBackgroundColor(Color.TRANSPARENT);
		mWvWeiU.setBackgroundColor(Color.TRANSPARENT);

		mWvSteps.setBackgroundColor(Color.TRANSPARENT);
		mWvCal.setBackgroundColor(Color.TRANSPARENT);
		mWvdis.setBackgroundColor(Color.TRANSPARENT);
		mWvWei.setBackgroundColor(Color.TRANSPARENT);
		// When each page finishes loading, it is sent its current fill value. Changing a num*
		// field therefore has no visible effect until that page loads or reloads.
		mWvWei.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String loc) {
				mWvWei.loadUrl("javascript:getData('" + numWeiT + "')");
			}
		});
		mWvSteps.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String loc) {
				mWvSteps.loadUrl("javascript:getData('" + numStepT + "')");
			}

		});
		mWvCal.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String loc) {
				mWvCal.loadUrl("javascript:getData('" + numCalT + "')");

			}
		});
		mWvdis.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String loc) {
				mWvdis.loadUrl("javascript:getData('" + numDisT + "')");
			}

		});

		mWvWeiU.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String loc) {
				mWvWeiU.loadUrl("javascript:getData('" + numWeiU + "')");

			}
		});
		mWvStepsU.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String loc) {
				mWvStepsU.loadUrl("javascript:getData('" + numStep + "')");

			}

		});
		mWvCalU.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String loc) {
				mWvCalU.loadUrl("javascript:getData('" + numCal + "')");

			}
		});
		mWvdisU.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String loc) {
				mWvdisU.loadUrl("javascript:getData('" + numDis + "')");

			}

		});

		// Clients are attached above before the pages start loading, so even the first load
		// delivers a value.
		webViewInit(mWvSteps);
		webViewInit(mWvCal);
		webViewInit(mWvdis);
		webViewInit(mWvWei);

		webViewInit(mWvStepsU);
		webViewInit(mWvCalU);
		webViewInit(mWvdisU);
		webViewInit(mWvWeiU);

		// Touches on any gauge go to onTouch, and the click listeners below go to onClick.
		mWvSteps.setOnTouchListener(this);
		mWvCal.setOnTouchListener(this);
		mWvdis.setOnTouchListener(this);		
		mWvWei.setOnTouchListener(this);
		mWvStepsU.setOnTouchListener(this);
		mWvCalU.setOnTouchListener(this);
		mWvdisU.setOnTouchListener(this);		
		mWvWeiU.setOnTouchListener(this);

		view.findViewById(R.id.iv_switch_data).setOnClickListener(this);
		view.findViewById(R.id.rl_hexa).setOnClickListener(this);
		view.findViewById(R.id.iv_cal_icon).setOnClickListener(this);
		view.findViewById(R.id.iv_dis_icon).setOnClickListener(this);
		view.findViewById(R.id.iv_wei_icon).setOnClickListener(this);

		TextView tv_step = ((TextView) view.findViewById(R.id.tv_steps));
		TextView tv_step_per = ((TextView) view.findViewById(R.id.tv_step_per));
		tv_step_count = ((TextView) view.findViewById(R.id.tv_step_count));
		tv_step_countU = ((TextView) view.findViewById(R.id.tv_step_count_user));
		TextView tv_calories = ((TextView) view.findViewById(R.id.tv_calories));
		TextView tv_calories_per = ((TextView) view
				.findViewById(R.id.tv_cal_percent));
		tv_calories_count = ((TextView) view.findViewById(R.id.tv_cal_count));
		tv_calories_countU = ((TextView) view
				.findViewById(R.id.tv_cal_countUser));
		TextView mTvDis = ((TextView) view.findViewById(R.id.tv_distance));
		TextView tv_dis_per = ((TextView) view.findViewById(R.id.tv_dis_per));
		tvDisCount = ((TextView) view.findViewById(R.id.tv_dis_count));
		tvDisCountU = ((TextView) view.findViewById(R.id.tv_dis_count_user));
		TextView tv_wei = ((TextView) view.findViewById(R.id.tv_weight));
		TextView tv_wei_per = ((TextView) view.findViewById(R.id.tv_wei_per));
		TextView tv_wei_count = ((TextView) view
				.findViewById(R.id.tv_wei_count));
		TextView tv_heart=((TextView) view
				.findViewById(R.id.tv_heart));
		TextView tv_walk=((TextView) view
				.findViewById(R.id.tv_min_walk));
		tv_min=((TextView) view
				.findViewById(R.id.tv_min));
		tv_heart_beat=((TextView) view
				.findViewById(R.id.tv_heart_beat));

		ttf_m = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/futuram1.ttf");
		ttf_l = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/futural.ttf");

		tv_step.setTypeface(ttf_m);
		tv_step_per.setTypeface(ttf_l);
		tv_calories.setTypeface(ttf_m);
		tv_calories_per.setTypeface(ttf_l);
		mTvDis.setTypeface(ttf_m);
		tv_dis_per.setTypeface(ttf_l);
		tv_wei.setTypeface(ttf_m);
		tv_wei_per.setTypeface(ttf_l);
		// Placeholder text. setWeight at the end of this method overwrites the same label.
		tv_wei_count.setText(setCustomTypeFace(ttf_m, ttf_l, "90 "
				+ getString(R.string.kg), 2, false));
		
		tv_heart.setTypeface(ttf_m);
		tv_walk.setTypeface(ttf_m);
		tv_min.setTypeface(ttf_m);
		// A unit length of 3 with diffsize set shrinks the unit suffix to 70% beside the number.
		tv_heart_beat.setText(setCustomTypeFace(ttf_m, ttf_l, "0"
				+ getString(R.string.bpm), 3, true));

		tv_step_count.setTypeface(ttf_l);
		tv_step_countU.setTypeface(ttf_l);
		tv_calories_count.setTypeface(ttf_l);
		tv_calories_countU.setTypeface(ttf_l);
		hearticon=(ImageView)view.findViewById(R.id.iv_heart);
		heartbeat=(ImageView)view.findViewById(R.id.iv_heart_beat);

		// Shows whatever the fields hold, which is zeros on first creation. retrieveStepsAndCalory
		// later replaces them with the shown day's totals.
		setValues();
		setWeight();
	}

	/**
	 * Writes the totals to both card sets and saves a text snapshot to the application
	 * preferences. It then recomputes all three percentages, which also reloads the gauges.
	 */
	private void setValues() {
		tv_step_count.setText(steps + "");
		tv_step_countU.setText(steps + "");
		tv_calories_count.setText(calories + "");
		tv_calories_countU.setText(calories + "");
		SharedPreferences mPreferences = getActivity().getSharedPreferences(getActivity()
				.getPackageName(), Context.MODE_PRIVATE);
		// Kilometres unless "is_kms" is stored as false.
		boolean isKM = mPreferences.getBoolean("is_kms", true);
		tv_min.setText(minutes+"");
		// Metres are turned into kilometres rounded to two decimals before any mile conversion.
		// For example, 1234 m becomes 1.23 km, or 1.23 × 0.621 = 0.76383 mi before formatting.
		double disInKm=Math.round(distance / 1000.0 * 100.0) / 100.0;
		if (!isKM) {
			disInKm=disInKm*MILES_PER_KILOMETER;
			tvDisCount.setText(setCustomTypeFace(ttf_m, ttf_l,
					mHelper.getFormatNumber(disInKm, 2) + " "
							+ getString(R.string.miles), 2, false));
			tvDisCountU.setText(setCustomTypeFace(ttf_m, ttf_l,
					mHelper.getFormatNumber(disInKm, 2) + " "
							+ getString(R.string.miles), 2, false));
		} else {
			tvDisCount.setText(setCustomTypeFace(ttf_m, ttf_l,
					mHelper.getFormatNumber(disInKm, 2) + " "
							+ getString(R.string.km), 2, false));
			tvDisCountU.setText(setCustomTypeFace(ttf_m, ttf_l,
					mHelper.getFormatNumber(disInKm, 2) + " "
							+ getString(R.string.km), 2, false));

		}
		// The distance is always stored with the km label, even when miles are displayed.
		// Concatenating the spanned text keeps its characters but drops its fonts.
		SharedPreferences.Editor editor = EvlemexApplication.preferences.edit();
		editor.putString("steps", steps + "");
		editor.putString("calories", calories + "");
		editor.putString("minutes", minutes + "");
		editor.putString("distance", ""+ setCustomTypeFace(ttf_m, ttf_l,
				mHelper.getFormatNumber(disInKm, 2) + " "
						+ getString(R.string.km), 2, false));
		editor.commit();
		// Runs after the totals are set, because all three percentages read the steps, distance
		// and calories fields.
		calculateStepsPercentage();
		calculateDisPercentage();
		calculateCalPercentage();
	}

	/**
	 * The medium span runs to length − unit_len + 2, which covers the whole text when unit_len is
	 * 2, and the light span covers the last unit_len characters. For "90 kg" with unit_len 2, the
	 * medium span covers 0–5 and the light span covers 3–5 ("kg"). The text must be at least
	 * unit_len long and unit_len at least 2, or a span end falls outside the text and setSpan
	 * throws.
	 */
	private SpannableStringBuilder setCustomTypeFace(Typeface mtf,
			Typeface ltf, String text, int unit_len, boolean diffsize) {
		int length = text.length();
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		sb.setSpan(new CustomTypefaceSpan(null, mtf), 0, length - unit_len + 2,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		sb.setSpan(new CustomTypefaceSpan(null, ltf), length - unit_len, length,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		if (diffsize) {
			sb.setSpan(new RelativeSizeSpan(0.7f), length - unit_len, length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_DOWN and returns false, so the WebView still receives the gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.wvStepAnim:
				openIndividualGoal(1);
				break;
			case R.id.wvStepAnimUser:
				openIndividualGoal(1);
				break;
			case R.id.wvCalAnim:
				openIndividualGoal(2);
				break;
			case R.id.wvCalAnimUser:
				openIndividualGoal(2);
				break;
			case R.id.wvDisAnim:
				openIndividualGoal(3);
				break;
			case R.id.wvDisAnim_user:
				openIndividualGoal(3);
				break;
			case R.id.wvWeiAnim:
				// The scale screen opens only when a scale record exists for the current user.
				if (Constants.databaseHelper != null) {
					bean = Constants.databaseHelper.getScale(preferences
							.getUserId());
					if (bean != null) {
						Intent i = new Intent(getActivity(),
								ScaleMainActivity.class);
						startActivity(i);
					} 
				}
				break;
			// Unlike the Evlemex card, this branch calls the helper without checking it for null.
			case R.id.wvWeiAnimUser:

				bean = Constants.databaseHelper.getScale(preferences.getUserId());
				if (bean != null) {
					Intent i = new Intent(getActivity(),
							ScaleMainActivity.class);
					startActivity(i);
				}
				break;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_hexa:
			openIndividualGoal(1);
			break;
		case R.id.iv_cal_icon:
			openIndividualGoal(2);
			break;
		case R.id.iv_dis_icon:
			openIndividualGoal(3);
			break;
		case R.id.iv_wei_icon:
			Intent intent = new Intent(getActivity(), ScaleMainActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_switch_data:
			// animationEnd blocks a second switch until the current fade has finished.
			if (animationEnd) {
				animationEnd = false;
				fadingAnimation();
				flipAnimation();
			}
			break;
		}
	}

	/**
	 * pos selects the metric (1 steps, 2 calories, 3 distance, as the touch and click handlers
	 * pass it). The other extras copy the shown day and the profile from HomeActivity.
	 */
	private void openIndividualGoal(int i) {
		Intent intent = new Intent(getActivity(), IndividualGoalActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("pos", i);
		bundle.putInt("neutral", ((HomeActivity) getActivity()).daysBack);
		bundle.putInt("totaldays", ((HomeActivity) getActivity()).mTotalDays);
		bundle.putDouble("stepLen",
				((HomeActivity) getActivity()).stepLeninMeter);
		bundle.putString("height", ((HomeActivity) getActivity()).height);
		bundle.putString("weight", ((HomeActivity) getActivity()).weight);
		bundle.putString("bdate", ((HomeActivity) getActivity()).bdate);
		bundle.putDouble("bodyFat", ((HomeActivity) getActivity()).bodyFat);
		bundle.putString("gender", ((HomeActivity) getActivity()).gender);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private boolean animationEnd = true;

	/**
	 * Fades the switch icon out. At the end of the fade it reloads one set of pages, swaps the
	 * icon, toggles is_user and fades the icon back in.
	 */
	private void fadingAnimation() {

		Animation fading = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fading);
		final Animation fadeout = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fadeout);
		final ImageView iv_switchData = (ImageView) view
				.findViewById(R.id.iv_switch_data);
		iv_switchData.startAnimation(fading);
		// The listener is attached right after starting the animation. It fires when that run
		// ends.
		fading.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!is_user) {
					mWvCal.reload();
					mWvSteps.reload();
					mWvdis.reload();
					mWvWei.reload();
					iv_switchData.setImageResource(R.drawable.user_icon_center);
				} else {
					mWvCalU.reload();
					mWvStepsU.reload();
					mWvdisU.reload();
					mWvWeiU.reload();
					iv_switchData
							.setImageResource(R.drawable.evlemex_icon_center);
				}
				is_user = !is_user;
				iv_switchData.startAnimation(fadeout);
				// The switch is enabled again as soon as the fade ends, not when the card flip
				// ends.
				animationEnd = true;
			}
		});

	}

	private void initAnimatingView() {
		face = view.findViewById(R.id.rl_steps_evlemex);
		back = view.findViewById(R.id.rl_steps_user);
		calface = view.findViewById(R.id.rl_calory_base_evlemex);
		calback = view.findViewById(R.id.rl_calory_base_user);
		disface = view.findViewById(R.id.rl_dis_tipelo);
		disback = view.findViewById(R.id.rl_dis_user);
		weiface = view.findViewById(R.id.rl_weight_evlemex);
		weiback = view.findViewById(R.id.rl_weight_user);

		// The same animator resource is loaded once per card pair, because setTarget binds each
		// set to a single view.
		setleftin = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_left_in);
		setleftout = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_left_out);
		setcalleftin = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_left_in);
		setcalleftout = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_left_out);
		setdisleftin = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_left_in);
		setdisleftout = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_left_out);
		setweileftin = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_left_in);
		setweileftout = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_left_out);
		setleftout.setTarget(face);
		setleftin.setTarget(back);
		setcalleftout.setTarget(calface);
		setcalleftin.setTarget(calback);
		setdisleftout.setTarget(disface);
		setdisleftin.setTarget(disback);
		setweileftout.setTarget(weiface);
		setweileftin.setTarget(weiback);

		setrightin = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_right_in);
		setrightout = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_right_out);
		setcalrightin = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_right_in);
		setcalrightout = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_right_out);
		setdisrightin = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_right_in);
		setdisrightout = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_right_out);
		setweirightin = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_right_in);
		setweirightout = (AnimatorSet) AnimatorInflater.loadAnimator(
				getActivity(), R.animator.card_flip_right_out);
		setrightin.setTarget(face);
		setrightout.setTarget(back);
		setcalrightin.setTarget(calface);
		setcalrightout.setTarget(calback);
		setdisrightin.setTarget(disface);
		setdisrightout.setTarget(disback);
		setweirightin.setTarget(weiface);
		setweirightout.setTarget(weiback);
	}

	private void flipAnimation() {
		// From the Evlemex side, the user backs are made visible before the flip. Each card then
		// runs its out and in sets together.
		if (isEvlemex) {
			mWvCal.clearCache(true);
			mWvdis.clearCache(true);
			mWvSteps.clearCache(true);
			mWvWei.clearCache(true);

			back.setVisibility(View.VISIBLE);
			calback.setVisibility(View.VISIBLE);
			disback.setVisibility(View.VISIBLE);
			weiback.setVisibility(View.VISIBLE);
			setleftout.start();
			setleftin.start();
			setcalleftout.start();
			setcalleftin.start();
			setdisleftout.start();
			setdisleftin.start();
			setweileftout.start();
			setweileftin.start();
		} else {
			mWvCalU.clearCache(true);
			mWvdisU.clearCache(true);
			mWvStepsU.clearCache(true);
			mWvWeiU.clearCache(true);
			setrightin.start();
			setrightout.start();
			setcalrightin.start();
			setcalrightout.start();
			setdisrightin.start();
			setdisrightout.start();
			setweirightin.start();
			setweirightout.start();

		}
		// isEvlemex decides the direction of the next flip, so it must flip after every switch.
		isEvlemex = !isEvlemex;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Entry point for new device data, which arrives as parallel lists indexed together. The order
	 * matters: the rows are stored, the lists and the shown day are reloaded, the views are
	 * refreshed, and then the data is sent.
	 */
	public void setStepCount(List<Integer> steps,
			List<Long> timestamp, List<Double> met,
			List<Double> cal, String serialNo) {

		savePMDatatoDb(steps,timestamp, met, cal);
		retrieveStepsAndCalory();
		setValues();
		syncPMDataToServer(serialNo);

	}

	private void savePMDatatoDb(List<Integer> steps,
			List<Long> timestamp, List<Double> met,
			List<Double> cal) {
		// Reads from the last index down to 0, so the rows are stored in the reverse of the
		// received order. An empty timestamp list gives −1 and stores empty lists. steps and cal
		// must be at least as long as timestamp, or get throws.
		int size=timestamp.size()-1;
		StepsBeans stepsBeans;
		CaloryBeans caloryBeans;
		List<StepsBeans> mListSteps=new ArrayList<StepsBeans>();
		List<CaloryBeans> mListCalory=new ArrayList<CaloryBeans>();
		for(int i=size;i>-1;--i){
			stepsBeans=new StepsBeans(steps.get(i), preferences.getUserId(),timestamp.get(i), false);
			caloryBeans=new CaloryBeans(timestamp.get(i), cal.get(i), false, preferences.getUserId());
			mListCalory.add(caloryBeans);	
			mListSteps.add(stepsBeans);
		}
		// Rows are written only when the shared database helper exists.
		if (Constants.databaseHelper != null) {
			Constants.databaseHelper.setSteps(mListSteps);
			Constants.databaseHelper.setCalory(mListCalory);
		}

	}

	/**
	 * Sends nothing when offline. The swipe-refresh path resends while unsynced step rows remain.
	 */
	public void syncPMDataToServer(String serialNo) {
		if (CheckConnection.isConnection(getActivity())) {
			String imei = new Helper().getImei(getActivity());
			new SyncPMDataAsync(getActivity()).execute(preferences.getSessionId(),
					preferences.getUserId() + "", "101", imei,serialNo);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The typefaces are dropped with the view. initViews creates them again on the next
		// onCreateView.
		if (ttf_m != null && ttf_l != null) {
			ttf_m = null;
			ttf_l = null;
		}

	}

	private void calculateData(List<StepsBeans> mStepList,
			List<CaloryBeans> mCaloryList) {
		// All totals are reset first, so an empty day shows zeros and a previous day's values
		// never carry over.
		double calory = 0;
		steps = 0;
		calories = 0;
		distance = 0;
		minutes = 0;
		if (mStepList != null) {
			minutes = mStepList.size();
			for (StepsBeans stepsBean : mStepList) {
				steps += stepsBean.getSteps();
			}
			if (preferences == null)
				preferences = EvlemexPreferences
						.getEvlemexPreference(getActivity());

			SharedPreferences mPreferences = getActivity().getSharedPreferences(getActivity()
					.getPackageName(), Context.MODE_PRIVATE);
			// Stores the step total of the day just computed under "today_steps", whatever day
			// that is.
			mPreferences.edit().putString("today_steps", steps+"").commit();
		}
		if (mCaloryList != null) {
			for (CaloryBeans calorybean : mCaloryList) {
				calory += calorybean.getCalory();
			}
		}

		// For example, 0.75 m × 8000 steps gives 6000.
		distance = (int) (((HomeActivity) getActivity()).stepLeninMeter * steps);
		calories = getCaloriesUsingAlgo(calory);

	}

	/**
	 * Adds the helper's profile-based figure for the shown day to the summed activity calories and
	 * rounds the result. For example, 350.4 + 1612.7 = 1963.1 gives 1963.
	 */
	private int getCaloriesUsingAlgo(double calory) {
		double bmr;
		HomeActivity mHome = ((HomeActivity) getActivity());
		bmr = mHelper.calculateCalories(mHome.height, mHome.weight, mHome.bdate,
				mHome.bodyFat, mHome.gender, timeInMillis);
		return (int) Math.round(calory + bmr);
	}

	private void calculateStepsPercentage() {
		TextView tvStepPer = ((TextView) view.findViewById(R.id.tv_step_per));
		TextView tvStepPerUser = ((TextView) view
				.findViewById(R.id.tv_step_per_user));
		int stepP;
		int stepPT;
		// The division is done in doubles, so a zero goal does not throw. It gives Infinity, which
		// the cast turns into Integer.MAX_VALUE and the check below caps at 100, or NaN when steps
		// are also zero, which the cast turns into 0.
		try {
			stepP = (int) (((double) steps / (double)((HomeActivity) getActivity()).target) * 100);
			stepPT = (int) (((double) steps / (double)((HomeActivity) getActivity()).evlemexTarget) * 100);
			if (stepP < 100) {
				tvStepPerUser.setText(stepP + getString(R.string.percentage));
			} else {
				stepP = 100;
				tvStepPerUser.setText(stepP + getString(R.string.percentage));
			}
			if (stepPT < 100) {
				tvStepPer.setText(stepPT + getString(R.string.percentage));
			} else {
				stepPT = 100;
				tvStepPer.setText(stepPT + getString(R.string.percentage));
			}
			// Halving maps 0–100% to the 0–50 fill scale sent to the page. For example, 6500 steps
			// against a 10000 goal gives 65%, which becomes 32.
			numStepT = stepPT / 2;
			numStep = stepP / 2;
			mWvSteps.reload();
			mWvStepsU.reload();

		} catch (ArithmeticException e) {
			tvStepPer.setText("0 " + getString(R.string.percentage));
		}

	}

	private void calculateCalPercentage() {
		TextView tvCalPer = ((TextView) view.findViewById(R.id.tv_cal_percent));
		TextView tvCalPerU = ((TextView) view
				.findViewById(R.id.tv_cal_percent_user));
		int calP;
		int calPT;
		try {
			// The user calorie goal comes from HomeActivity.calories.
			calP = (int) (((double) calories / (double) ((HomeActivity) getActivity()).calories) * 100);
			// The Evlemex calorie goal is the fixed 2500. For example, 1963 calories gives 78%.
			calPT = (int) (((double) calories / (double) 2500) * 100);
			if (calP < 100) {
				tvCalPerU.setText(calP + getString(R.string.percentage));
			} else {
				calP = 100;
				tvCalPerU.setText(calP + getString(R.string.percentage));
			}
			if (calPT < 100) {
				tvCalPer.setText(calPT + getString(R.string.percentage));
			} else {
				calPT = 100;
				tvCalPer.setText(calPT + getString(R.string.percentage));
			}
			// The capped percentages are halved for the gauges, as with steps.
			numCal = calP / 2;
			numCalT = calPT / 2;
			mWvCal.reload();
			mWvCalU.reload();

		} catch (ArithmeticException e) {
			tvCalPer.setText("0 " + getString(R.string.percentage));
		}

	}

	private void calculateDisPercentage() {
		TextView tvDisPer = ((TextView) view.findViewById(R.id.tv_dis_per));
		TextView tvDisPerU = ((TextView) view
				.findViewById(R.id.tv_dis_per_user));
		int disP;
		int disPT;
		try {
			// The user distance goal is HomeActivity.distance. The distance field it is compared
			// with is in metres.
			disP = (int) (((double) distance / (double)((HomeActivity) getActivity()).distance) * 100);
			// The Evlemex distance goal is step length × 3000. With 0.7 m steps that is 2100 m, so
			// 1050 m shows 50%.
			int targettupelo = (int)(((HomeActivity) getActivity()).stepLeninMeter*3000);
			disPT = (int) (((double) distance / (double)targettupelo) * 100);
			if (disP < 100) {
				tvDisPerU.setText(disP + getString(R.string.percentage));
			} else {
				disP = 100;
				tvDisPerU.setText(disP + getString(R.string.percentage));
			}
			if (disPT < 100) {
				tvDisPer.setText(disPT + getString(R.string.percentage));
			} else {
				disPT = 100;
				tvDisPer.setText(disPT + getString(R.string.percentage));
			}
			numDis = disP / 2;
			numDisT = disPT / 2;
			mWvdis.reload();
			mWvdisU.reload();

		} catch (ArithmeticException e) {
			tvDisPer.setText("0 " + getString(R.string.percentage));
		}

	}

	private List<StepsBeans> getStepsList(long min, long max) {
		List<StepsBeans> mListOfDay = new ArrayList<StepsBeans>();		
		for (StepsBeans stepsBeans : mTotalStepsList) {
			long timestamp = stepsBeans.getTimestamp();
			// The bounds are exclusive, so records stamped exactly at min or max (00:00:00 or
			// 23:59:59) are left out. The bounds are in seconds, so the stored timestamps must be
			// in seconds too.
			if (timestamp > min && timestamp  < max) {
				mListOfDay.add(stepsBeans);
			}
		}
		return mListOfDay;
	}

	private List<CaloryBeans> getCaloryList(long min, long max) {
		List<CaloryBeans> mListOfDay = new ArrayList<CaloryBeans>();
		for (CaloryBeans caloryBean : mTotalCaloryList) {
			long timestamp = caloryBean.getTimestamp();
			if (timestamp > min && timestamp  < max)
				mListOfDay.add(caloryBean);
		}

		return mListOfDay;
	}

	private int calculateTotalDays(List<StepsBeans> mList) {
		int mNoOfDays = 0;
		int size = mList.size();
		if (size > 0) {
			// Seconds between the helper's today value and the last sorted row are converted to
			// milliseconds. For example, 172800 s becomes 172,800,000 ms before the day
			// conversion. A zero difference counts as one day, and an empty list gives 0.
			long diff = (mHelper.getTodayTimeInSec(false) - mList.get(size - 1)
					.getTimestamp()) * 1000;
			if (diff == 0)
				mNoOfDays = 1;
			else {
				int days = mHelper.getDaysFromMillis(diff);
				mNoOfDays = (int) Math.ceil(days);
			}
		}
		return mNoOfDays;
	}

	/**
	 * Builds the bounds of the given calendar day in seconds. For example, 14:30 on some date
	 * gives that date's 00:00:00 and 23:59:59. It recomputes the Evlemex step goal over the
	 * preceding 30 days, then rebuilds and shows that day's totals.
	 */
	public void changeData(long timeInMillis) {
		this.timeInMillis=timeInMillis;
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		
		Calendar calendarmin=Calendar.getInstance();
	
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DATE);
		calendarmin.set(year, month, day, 0, 0, 0);
		
		Calendar calendarmax=Calendar.getInstance();
		calendarmax.set(year, month, day, 23, 59, 59);

		// Dividing by 1000 drops the milliseconds that Calendar.set leaves in place.
		long min=calendarmin.getTimeInMillis()/1000;
		long max=calendarmax.getTimeInMillis()/1000;
		// step target over the last 30 days (2592000 s)
		((HomeActivity)getActivity()).evlemexTarget=mHelper.getTotalStepsTarget(preferences.getUserId(), max-2592000L, max);
		calculateData(getStepsList(min, max),
					getCaloryList(min,max));
		setValues();
	}

	private void webViewInit(WebView webView) {
		// File access and JavaScript are needed for the asset page and for the javascript: URLs
		// sent in onPageFinished.
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl("file:///android_asset/water_animation.html");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the user page values go back to 1. The Evlemex values keep their last results.
		numStep = 1;
		numCal = 1;
		numDis = 1;
	}

	/**
	 * Stores the new weight on the host activity and then redraws the totals and the weight cards.
	 */
	public void setWeightValues(String weight) {
		((HomeActivity) getActivity()).weight=weight;
		setValues();
		setWeight();
	}

	// Heart rate portion
	
	ImageView hearticon;
	private ImageView heartbeat;
	
    private void displayData(String data) {
        try {
            // A null or "0" reading is ignored, so the last nonzero value stays on screen. Plain
            // text replaces the styled initial label.
            if (data != null && !data.equalsIgnoreCase("0")) {
                tv_heart_beat.setText(data+" BPM");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while parsing: " + data);
        }
    }
    /**
     * The filter below admits four actions, but this receiver acts only on the data action and
     * ignores the rest.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("pro.apus.heartrate.ACTION_DATA_AVAILABLE".equals(action)) {
                displayData(intent.getStringExtra("pro.apus.heartrate.EXTRA_DATA"));
            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pro.apus.heartrate.ACTION_GATT_CONNECTED");
        intentFilter.addAction("pro.apus.heartrate.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("pro.apus.heartrate.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("pro.apus.heartrate.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Grows the heart icon by 0.2 over 50 ms, and scaleUpListener then shrinks it back by the same
     * amount. The beat line slides 400 px over 5 s and runs six times in all: one run plus five
     * repeats.
     */
    private void pumpHeart() {
    	hearticon.animate().scaleXBy( 0.2f).scaleYBy(0.2f).setDuration(50).setListener(scaleUpListener);    	
		TranslateAnimation animation = new TranslateAnimation(0, 400, 0, 0);
		animation.setDuration(5000);
		animation.setRepeatCount(5);
		animation.setRepeatMode(Animation.RESTART);
		
		heartbeat.startAnimation(animation);
    	
    }
    /**
     * Empty, so the pulse ends after one shrink.
     */
    private Animator.AnimatorListener scaleDownListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }
    };
    private Animator.AnimatorListener scaleUpListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        	// Relative scaling undoes exactly the +0.2 applied in pumpHeart, returning the icon to
        	// its earlier size.
        	hearticon.animate().scaleXBy( -0.2f).scaleYBy(-0.2f).setDuration(50).setListener(scaleDownListener);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }
    };
	 
	 /**
	  * Shows dialog number 12 in a form the user cannot dismiss by cancelling. It is used after a
	  * device removal when the add prompt is declined.
	  */
	 public void afterRemoveMymo() {
			EvlemexDialogFragment dialogfrag = new EvlemexDialogFragment();
			Bundle bundle=new Bundle();
			bundle.putInt("dialogNo", 12);
			dialogfrag.setArguments(bundle);
			dialogfrag.setCancelable(false);
			dialogfrag.show(getFragmentManager(), null);
	}
}
