/*
 * Lets the user set daily goals for steps, calories and distance with three sliders, restoring and
 * saving each slider's raw position in the "GOAL_SETTING" preferences. initViews styles the labels
 * and wires each SeekBar to onProgressChanged, which turns the position into a goal value,
 * rewrites the label and stores the position. Gender and the km/miles flag, read from the package
 * preferences, set the slider maxima and the suggestion texts. Tapping done sends the goals
 * through AddUserGoalAsync when a connection is available, and afterAddingGoal then moves on to
 * HomeActivity.
 */
package com.evlemex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.async.AddUserGoalAsync;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.CustomTypefaceSpan;
import com.evlemex.helper.Helper;
import com.evlemex.preferences.EvlemexPreferences;

public class AddGoalActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{

	/**
	 * Goal values as sent to the server: steps and calories are already scaled from slider
	 * positions, while distance holds the raw position in km or miles.
	 */
	private int steps;
	private int calories;
	private int distance;
	private int water;
	private TextView mtvSteps;
	private TextView mTvDis;
	/**
	 * Package-wide preferences that supply "gender" and the "is_kms" unit flag.
	 */
	SharedPreferences packagePrefs;
	ImageView ivBackbtn;
	/** for medium font type */
	private Typeface mTmtbt;
	/** for light font type */
	private Typeface mTltbt;
	/**
	 * Holds the raw slider positions under "steps", "calorie" and "distance".
	 */
	SharedPreferences sp;
	private int weight;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.add_goal);

		// The helper lives in a static field shared with other screens, such as AnalysisActivity,
		// so it is created only when no screen has set it yet.
		if (Constants.databaseHelper == null)
			// Get own instance of database helper
			Constants.databaseHelper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);
		
		Bundle bundle = getIntent().getExtras();
		String gend = "0";
		packagePrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		gend = packagePrefs.getString("gender",gend);
		sp = getSharedPreferences("GOAL_SETTING", MODE_PRIVATE);
		
		// Gender "0" selects the male calorie limit, and a null value falls back to "0".
		if (gend != null) {
			initViews(gend);
		} else {
			initViews("0");
		}
	}

	private void initViews(String gender) {
		Button btnAdd = (Button) findViewById(R.id.btnDone);
		Typeface ttf_foo = Typeface.createFromAsset(getAssets(),"fonts/foobar_pro_regular.otf");
		btnAdd.setTypeface(ttf_foo);
		btnAdd.setOnClickListener(this);
		ivBackbtn = (ImageView)findViewById(R.id.ivBackbtn);
		ivBackbtn.setOnClickListener(this);
		
		TextView tv_header=(TextView)findViewById(R.id.tv_header);
		Typeface ttfHeader = Typeface.createFromAsset(getAssets(),"fonts/helvetica_neue.ttf");
		tv_header.setTypeface(ttfHeader);

		mTmtbt = Typeface.createFromAsset(getAssets(), "fonts/futuram1.ttf");
		mTltbt = Typeface.createFromAsset(getAssets(), "fonts/futralt_bt.ttf");
		Typeface mTlti = Typeface.createFromAsset(getAssets(), "fonts/futral_li.ttf");
		TextView tvSub = (TextView) findViewById(R.id.tv_sub);
		tvSub.setTypeface(mTltbt);
		
		
		mtvSteps = (TextView) findViewById(R.id.tv_steps);
		String steps= getString(R.string.add_goal_steps);
		setDifferentSpann(mtvSteps, steps, mTmtbt, mTltbt,
				0, steps.length() - 1, false);
		
		SeekBar sbSteps = (SeekBar) findViewById(R.id.sb_steps);
		// The listener comes first, so the stored position sets the goal and its label too.
		sbSteps.setOnSeekBarChangeListener(this);
		sbSteps.setProgress(sp.getInt("steps", 0));
		
		TextView tvEvlemexSteps = (TextView) findViewById(R.id.evlemex_sugg_steps);
		String evlemexSugg = getString(R.string.evlemex_sugg);
		// Suggestion text: the prefix is drawn in light italic, and the trailing number in the
		// medium face and the progress colour.
		setDifferentSpann(tvEvlemexSteps,evlemexSugg + " "+getResources().getInteger(R.integer.tupelosteps_sugg), 
				mTmtbt, mTlti,0, evlemexSugg.length() - 1, true);
		
		mTvCal = (TextView) findViewById(R.id.tv_calorie);
		String calString = getString(R.string.add_goal_calori);
		setDifferentSpann(mTvCal, calString, mTmtbt, mTltbt, 0,
				calString.length() - 1, false);
		SeekBar sbCal = (SeekBar) findViewById(R.id.sb_calorie);
		sbCal.setOnSeekBarChangeListener(this);
		sbCal.setProgress(sp.getInt("calorie", 0));
		
		TextView tvEvlemexCalo = (TextView) findViewById(R.id.evlemex_sugg_calorie);
		// The slider max is the gender's limit, and the suggestion is that limit times 50, the
		// same scale onProgressChanged uses, so the suggestion equals a full slider. For example,
		// a limit of 40 gives a max of 40 and a suggestion of 2000.
		if(gender.equals("0")){
			int calory=getResources().getInteger(R.integer.calo_male_limit);
			sbCal.setMax(calory);
			setDifferentSpann(tvEvlemexCalo,evlemexSugg + " "+calory*50, 
					mTmtbt, mTlti,0, evlemexSugg.length() - 1, true);
		}else{
			int calory=getResources().getInteger(R.integer.calo_female_limit);
			setDifferentSpann(tvEvlemexCalo,evlemexSugg + " "+calory*50, 
					mTmtbt, mTlti,0, evlemexSugg.length() - 1, true);
			sbCal.setMax(calory);
		}
		
		mTvDis = (TextView) findViewById(R.id.tv_distance);
		String disString = getString(R.string.add_goal_distance);
		setDifferentSpann(mTvDis, disString, mTmtbt, mTltbt,0, 
				disString.length() - 1, false);
		SeekBar sbDis = (SeekBar) findViewById(R.id.sb_distance);
		
		sbDis.setOnSeekBarChangeListener(this);
		sbDis.setProgress(sp.getInt("distance", 0));
		
		TextView tvEvlemexDis = (TextView) findViewById(R.id.evlemex_sugg_distance);
		// The distance slider counts whole units, up to 15 km or 10 miles, matching the unit named
		// in the suggestion.
		if(packagePrefs.getBoolean("is_kms", true))
		{
			sbDis.setMax(15);
			setDifferentSpann(tvEvlemexDis,evlemexSugg + " "+getResources().getInteger(R.integer.tupelodis_sugg_kms)
					+getString(R.string.km), 
					mTmtbt, mTlti,0, evlemexSugg.length() - 1, true);
		}else
		{
			sbDis.setMax(10);
			setDifferentSpann(tvEvlemexDis,evlemexSugg + " "+"4.35"
					+getString(R.string.miles), 
					mTmtbt, mTlti,0, evlemexSugg.length() - 1, true);
			
		}
	}

	private TextView mTvWei;

	private TextView mTvWat;

	private TextView mTvCal;
	
	  /**
	   * value[start, end) gets ttfl, and everything after index end gets ttfm and, when
	   * changeColor is set, the progress colour. For a 6-character label with " 3000" appended,
	   * end is 5 and the length is 11, so the light face covers indices 0–4 and the medium face
	   * and colour cover 6–10.
	   */
	  private void setDifferentSpann(TextView tv_sub, String value,
		      Typeface ttfm, Typeface ttfl, int start, int end,boolean changeColor) {
		    
		    SpannableString spannableString = new SpannableString(value);
		    if(changeColor){
		    	spannableString.setSpan(
		 		       new ForegroundColorSpan(getResources().getColor(R.color.progress_bar_color)),
		 		       end + 1, value.length(),
		 		       Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		    }
		    // Skipped when nothing follows the label, as with the bare labels set in initViews.
		    if(end < value.length() - 1)
		    	spannableString.setSpan(new CustomTypefaceSpan(null, ttfm), end + 1, value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    spannableString.setSpan(new CustomTypefaceSpan(null, ttfl), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    tv_sub.setText(spannableString);
		  }
		  

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			 switch (seekBar.getId()) 
		        {
		        case R.id.sb_steps:
		            String steps= getString(R.string.add_goal_steps);
		            // Each slider step is 1000 steps, so position 7 gives a goal of 7000.
		            this.steps=progress*1000;
		            setDifferentSpann(mtvSteps, steps+" "+progress * 1000, mTmtbt, mTltbt, 0,
		    				steps.length() - 1, false);
		            // Stores the raw position, not the scaled goal, so that setProgress in
		            // initViews can restore it. commit writes synchronously on every move.
		            sp.edit().putInt("steps", progress).commit();
		            break;
		        case R.id.sb_calorie:
		            calories=progress*50;
		            String calString = getString(R.string.add_goal_calori);
					setDifferentSpann(mTvCal, calString+" "+progress *50, mTmtbt, mTltbt, 0,
							calString.length() - 1, false);
		            sp.edit().putInt("calorie", progress).commit();
		            break;
		        case R.id.sb_distance:
		        	// Kept in the user's unit; getDistanceInMeter converts it when sending.
		        	distance=progress;
		        	 String disString = getString(R.string.add_goal_distance);
			        if(packagePrefs.getBoolean("is_kms", true)){
						setDifferentSpann(mTvDis, disString+" "+ progress +
								getString(R.string.km), mTmtbt, mTltbt,0, 
										disString.length() - 1, false);
			        }else{
						setDifferentSpann(mTvDis, disString+ " "+progress +
								getString(R.string.miles), mTmtbt, mTltbt,0, 
										disString.length() - 1, false);
			        }
		            sp.edit().putInt("distance", progress).commit();
		            break;
		        }
			
		 }

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivBackbtn:
				new Helper().setActivityBackAnimation(this);
				break;
			case R.id.btnDone:
				if(CheckConnection.isConnection(this)){
					EvlemexPreferences preferences= EvlemexPreferences.getEvlemexPreference(this);
					// All arguments are strings, in this order: session id, user id, steps,
					// calories, distance in metres, weight, water.
					new AddUserGoalAsync(this).execute(preferences.getSessionId(),
							preferences.getUserId() + "",steps+"", calories+"", 
							getDistanceInMeter(),weight+"",water+"");
				}else
					new Helper().showNoInternetToast(this);
				
				break;

			default:
				break;
			}
			
		}
		
		/**
		 * Converts the slider distance to whole metres: 5 km gives 5000, and 5 miles gives 5 ×
		 * 1609.34 = 8046.7, rounded to 8047.
		 */
		private String getDistanceInMeter() {
			long dis = 0;
			if (packagePrefs
					.getBoolean("is_kms", true))
				dis = Math.round(distance * 1000.0); 
			else
				dis = Math.round(distance * 1609.34);
			return dis + "";
		}

		/**
		 * Opens HomeActivity and finishes this screen, so back navigation does not return to the
		 * goal form.
		 */
		public void afterAddingGoal() {
			
			Intent intent=new Intent(this,HomeActivity.class);
			startActivity(intent);
			new Helper().setActivityForwardAnimation(this);
			finish();
		}

}
