/*
 * Collects a user's height, weight, step length and gender and sends them with the "fid" intent
 * extra through PersonalDetailsAsync. Tapping a value field opens a ShowNumberPicker dialog of
 * type 0, 1 or 2, passing the gender label and heightUser. The public setters store the value to
 * send in height, weight or steplen and write a display string with its unit into the matching
 * field. Done sends those stored strings, not the displayed text, and only when a connection
 * exists and all three fields show text.
 */
package com.evlemex;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.async.PersonalDetailsAsync;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.CustomTypefaceSpan;
import com.evlemex.helper.Helper;
import com.evlemex.numberpicker.ShowNumberPicker;
import com.evlemex.preferences.EvlemexPreferences;

public class PersonalDetailActivity extends BaseActivity implements
		OnClickListener {

	private final static String TAG = PersonalDetailActivity.class.getName();
	private TextView mTvSteplen, mTvHeight, mTvWeight;
	private Button mBtnDone;
	/**
	 * These strings are what Done sends. Each setter overwrites one of them, so a value no setter
	 * has touched is sent with its initial value.
	 */
	private String height = "123", weight = "95", steplen = "8", fid;
	/**
	 * Last height in centimetres, handed to every picker dialog; it stays 0.0 until a height
	 * setter runs.
	 */
	double heightUser = 0.0;
	private Typeface ttf_lt_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal_details);
		fid = getIntent().getStringExtra("fid");
		// Loaded before initViews(), which applies it to the labels
		ttf_lt_bt = Typeface.createFromAsset(getAssets(),"fonts/futralt_bt.ttf");
		initViews();

	}

	private void initViews() {
		mTvHeight = (TextView) findViewById(R.id.etHeight);
		mTvHeight.setOnClickListener(this);
		mTvWeight = (TextView) findViewById(R.id.et_weight);
		mTvWeight.setOnClickListener(this);
		mTvSteplen = (TextView) findViewById(R.id.tvStepLen);
		mTvSteplen.setOnClickListener(this);
		RadioButton rbMale = (RadioButton) findViewById(R.id.rbMale);
		RadioButton rbFemale = (RadioButton) findViewById(R.id.rbFemale);
		Typeface ttf_light = Typeface.createFromAsset(getAssets(), "fonts/futural.ttf");
		rbMale.setTypeface(ttf_light);
		rbFemale.setTypeface(ttf_light);
		TextView tv_header=(TextView) findViewById(R.id.tv_header);
		TextView tv_gender=(TextView) findViewById(R.id.tv_gender);
		TextView tv_height_txt=(TextView) findViewById(R.id.tv_height_txt);
		TextView tv_weight_txt=(TextView) findViewById(R.id.tv_weight_txt);
		TextView tv_step_len_txt=(TextView) findViewById(R.id.tv_steps_len_txt);
		tv_gender.setTypeface(ttf_lt_bt);
		tv_height_txt.setTypeface(ttf_lt_bt);
		tv_weight_txt.setTypeface(ttf_lt_bt);
		tv_step_len_txt.setTypeface(ttf_lt_bt);
		
		Typeface ttf_foo = Typeface.createFromAsset(getAssets(), "fonts/foobar_pro_regular.otf");
		mBtnDone = (Button) findViewById(R.id.btnDone);
		mBtnDone.setTypeface(ttf_foo);
		mBtnDone.setOnClickListener(this);
		Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/helvetica_neue.ttf");
		tv_header.setTypeface(typeface);
		TextView tv_sub =(TextView)findViewById(R.id.tv_sub);
		setDifferentSpann(tv_sub);
		findViewById(R.id.ivBackbtn).setOnClickListener(this);
	}
	
	/**
	 * Styles the subtitle around its "!!" marker. For "AB!!cdef", split gives "AB", so end2 = 4
	 * and the colour and futuram1 spans cover "AB!!". end = 5, so the small-size and futralt_bt
	 * spans cover indices 5 to 6, "de", leaving the character right after the marker and the last
	 * character unstyled. The resource string must contain "!!"; otherwise end2 exceeds its length
	 * and setSpan rejects the range.
	 */
	private void setDifferentSpann(TextView tv_sub){
		String value = getString(R.string.final_step_txt);
		SpannableString spannableString = new SpannableString(value);
		int start=0;
		int end = value.split("!!")[0].length()+2;
		int end2=0;
		end2 =end;
		end=end+1;
		spannableString.setSpan(new RelativeSizeSpan(0.7f), end, value.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.progress_bar_color)), start, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new CustomTypefaceSpan(null, Typeface.createFromAsset(getAssets(),"fonts/futuram1.ttf")),start,end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new CustomTypefaceSpan(null, Typeface.createFromAsset(getAssets(), "fonts/futralt_bt.ttf")),end, value.length()-1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_sub.setText(spannableString);
	}

	@Override
	public void onClick(View v) {

		// Looked up on every click; its checked state picks both the gender label for the pickers
		// and the gender string sent on Done.
		RadioButton rb = (RadioButton) findViewById(R.id.rbMale);
		switch (v.getId()) {

		case R.id.ivBackbtn:
			new Helper().setActivityBackAnimation(this);
			break;
		case R.id.btnDone:
			if (CheckConnection.isConnection(this)) {
				if (CheckValidation()) {

					EvlemexPreferences preferences = EvlemexPreferences
							.getEvlemexPreference(PersonalDetailActivity.this);
					// Only the male button decides; anything else, including neither button
					// checked, sends the f1 string.
					if (rb.isChecked()) {
						PersonalDetailsAsync detailsAsync = new PersonalDetailsAsync(
								PersonalDetailActivity.this);
						detailsAsync.execute(preferences.getSessionId(),
								preferences.getUserId() + "", height, weight,
								steplen, getString(R.string.m0), fid);
					} else {
						PersonalDetailsAsync detailsAsync = new PersonalDetailsAsync(
								PersonalDetailActivity.this);
						detailsAsync.execute(preferences.getSessionId(),
								preferences.getUserId() + "", height, weight,
								steplen, getString(R.string.f1), fid);
					}
				} else
					Toast.makeText(this, getString(R.string.provideData),
							Toast.LENGTH_SHORT).show();
			} else
				new Helper().showNoInternetToast(this);
			break;
		// The first argument, 0, 1 or 2, is the only thing that differs between the height, weight
		// and step-length cases; all of them pass heightUser.
		case R.id.etHeight:
			if (rb.isChecked())
				new ShowNumberPicker(this).showCustomDialog(0,
						getString(R.string.male), heightUser);
			else
				new ShowNumberPicker(this).showCustomDialog(0,
						getString(R.string.female), heightUser);

			break;
		case R.id.et_weight:
			if (rb.isChecked())
				new ShowNumberPicker(this).showCustomDialog(1,
						getString(R.string.male), heightUser);
			else
				new ShowNumberPicker(this).showCustomDialog(1,
						getString(R.string.female), heightUser);
			break;
		case R.id.tvStepLen:
			if (rb.isChecked())
				new ShowNumberPicker(this).showCustomDialog(2,
						getString(R.string.male), heightUser);
			else
				new ShowNumberPicker(this).showCustomDialog(2,
						getString(R.string.female), heightUser);
			break;
		}
	}

	/**
	 * Checks only the displayed text of the three fields, ignoring surrounding spaces; the strings
	 * actually sent are not examined.
	 */
	private boolean CheckValidation() {
		if (mTvHeight.getText().toString().trim().equals(""))
			return false;
		if (mTvWeight.getText().toString().trim().equals(""))
			return false;
		if (mTvSteplen.getText().toString().trim().equals(""))
			return false;

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ttf_lt_bt != null) {
			ttf_lt_bt = null;
		}
	}

	/**
	 * Metric height keeps the decimal form in the sent string, so 170.0 becomes "170.0" and shows
	 * as "170.0 cm" with unit "cm".
	 */
	public void setHeight(Double heightCM, String unit) {

		this.height = heightCM + "";

		heightUser = heightCM;

		mTvHeight.setText(heightCM + " " + unit);

	}

	/**
	 * The sent value is cm rounded, so 170.18 becomes "170", while heightUser keeps 170.18. The
	 * label truncates the parts, so 5.0 and 7.9 show "5 feet 7 inch".
	 */
	public void setHeight(double foot, double inch, Double cm) {

		long longValCm = Math.round(cm);

		height = String.valueOf(longValCm);

		this.heightUser = cm;
		mTvHeight.setText((int) foot + " feet" + " " + (int) inch + " inch");

	}

	/**
	 * intValue truncates, so 72.9 kg is both sent and shown as 72.
	 */
	public void setWeight(Double kg, String unit) {
		int kgs=kg.intValue();
		this.weight = kgs+ "";

		mTvWeight.setText(kgs+" " + unit);
	}

	/**
	 * Sends kilograms but shows pounds, each rounded separately: 160.6 lbs and 72.85 kg send "73"
	 * and show "161 lbs".
	 */
	public void setWeight(Double lbs, Double kgs, String unit) {
		
		  long valueLbs = Math.round(lbs);
		 
			long valueKgs = Math.round(kgs);
			weight = String.valueOf(valueKgs);
			mTvWeight.setText(valueLbs + " " + unit);
	}

	public void setStepLen(Double stepLenMetric, String unit) {
		// Math.round rounds halves up, so 74.5 becomes 75, both sent and shown.
		long valueStepLen = Math.round(stepLenMetric);
		this.steplen = String.valueOf(valueStepLen);
		mTvSteplen.setText(valueStepLen + " " + unit);
	}

}
