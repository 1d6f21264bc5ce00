/*
 * Lets the user pick distance, weight and height units. Each choice is saved at once as a boolean
 * in a private SharedPreferences file named after the package. onCreate checks the buttons from
 * the stored values, and onClick writes a value only when the clicked button ends up checked.
 * Choosing a weight unit also writes "weightType" to the default SharedPreferences, so the weight
 * unit is stored in two places.
 */
package com.evlemex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.evlemex.helper.Helper;

public class Preferences extends Activity implements OnClickListener {

	SharedPreferences prefs;
	RadioButton rb_kms, rb_miles, rb_kgs, rb_lbs, rb_cms, rb_feets;
	ImageView ivBackbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preferences);
		ivBackbtn = (ImageView) findViewById(R.id.ivBackbtn);
		ivBackbtn.setOnClickListener(this);
		rb_kms = (RadioButton) findViewById(R.id.rb_kms);
		rb_miles = (RadioButton) findViewById(R.id.rb_miles);

		rb_kgs = (RadioButton) findViewById(R.id.rb_kgs);
		rb_lbs = (RadioButton) findViewById(R.id.rb_lbs);

		rb_cms = (RadioButton) findViewById(R.id.rb_cms);
		rb_feets = (RadioButton) findViewById(R.id.rb_feets);

		rb_kms.setOnClickListener(this);
		rb_miles.setOnClickListener(this);
		rb_kgs.setOnClickListener(this);
		rb_lbs.setOnClickListener(this);
		rb_cms.setOnClickListener(this);
		rb_feets.setOnClickListener(this);

		prefs = this.getSharedPreferences(this.getPackageName(),
				Context.MODE_PRIVATE);
		// Defaults to kilometres when nothing is stored. The distance, weight and height pairs are
		// set from storage here.
		if (prefs.getBoolean("is_kms", true)) {
			rb_kms.setChecked(true);
			rb_miles.setChecked(false);
		} else {
			rb_miles.setChecked(true);
			rb_kms.setChecked(false);
		}
		// With nothing stored, the default true leaves lbs and feets unchecked; the kgs and cms
		// buttons are not set here.
		rb_lbs.setChecked(!prefs.getBoolean("is_kgs", true));
		rb_feets.setChecked(!prefs.getBoolean("is_cms", true));

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == rb_kms.getId()) {
			// A write happens only if the click leaves this button checked. commit() writes
			// synchronously before the handler returns.
			if (rb_kms.isChecked())
				prefs.edit().putBoolean("is_kms", true).commit();

		} else if (v.getId() == rb_miles.getId()) {

			if (rb_miles.isChecked())
				prefs.edit().putBoolean("is_kms", false).commit();

		} else if (v.getId() == rb_kgs.getId()) {
			if (rb_kgs.isChecked()) {
				prefs.edit().putBoolean("is_kgs", true).commit();
				// the weight screens read the unit as the string "weightType" ("2" = pounds)
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString("weightType", "1").commit();
			}

		} else if (v.getId() == rb_lbs.getId()) {
			if (rb_lbs.isChecked()) {
				// The kgs and lbs branches update both stores, so "is_kgs" and "weightType" agree
				// after any weight click that leaves its button checked.
				prefs.edit().putBoolean("is_kgs", false).commit();
				// the weight screens read the unit as the string "weightType" ("2" = pounds)
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString("weightType", "2").commit();
			}

		} else if (v.getId() == rb_cms.getId()) {
			if (rb_cms.isChecked())
				prefs.edit().putBoolean("is_cms", true).commit();

		} else if (v.getId() == rb_feets.getId()) {
			if (rb_feets.isChecked())
				prefs.edit().putBoolean("is_cms", false).commit();

		} else if (v.getId() == R.id.ivBackbtn) {
			new Helper().setActivityBackAnimation(this);
		}
	}
}
