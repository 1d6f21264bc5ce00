package com.evlemex.numberpicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.evlemex.PersonalDetailActivity;
import com.evlemex.R;

/**
 * Builds a dialog per call with two pickers, a whole part and a fraction part, and hands the
 * result to the activity, which must be a PersonalDetailActivity or the submit cast throws
 * ClassCastException.
 */
public class ShowNumberPicker {
	private Activity mActivity;
	private double weightvalue = 10;
	private double heightvalue = 10;
	private double stepLen = 3;
	private String gender;
	private double heightUser;
	private int conversionUnitLength, conversionUnitWeight;

	public ShowNumberPicker(Activity activity) {
		this.mActivity = activity;

	}

	/**
	 * The Holo theme constant is only used behind the SDK check below.
	 */
	@SuppressLint("InlinedApi")
	public void showCustomDialog(final int varType, String gender,
			double height) {
		this.gender = gender;
		this.heightUser = height;
		Dialog dialog;

		// / Create dialog
		// / holo theme is only available from Honeycomb on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog = new Dialog(mActivity,
					android.R.style.Theme_Holo_Light_Dialog);
		} else {
			dialog = new Dialog(mActivity);
		}

		// / set dialog layout
		dialog.setContentView(R.layout.dialog_new_metric);
		dialog.closeOptionsMenu();

		// / check which dialog to create according to unit/condition
		if (varType == 0) {
			showDialogForHeight(dialog);
		} else if (varType == 1) {
			showDialogForWeight(dialog);
		} else if (varType == 2) // Stride Length
		{
			showDialogForStepLen(dialog);
		}
		// / show the dialog
		dialog.show();
	}

	// / dialog for height selection
	private void showDialogForHeight(Dialog dialog) {
		dialog.setTitle(R.string.height);
		// / prepare the NumberPicker object
		final NumberPicker beforeDecimalPicker = (NumberPicker) dialog
				.findViewById(R.id.metricValueBeforeDecimalPicker);
		beforeDecimalPicker.setRange(10, 275);
		beforeDecimalPicker.setCurrent(170);

		final NumberPicker afterDecimalPicker = (NumberPicker) dialog
				.findViewById(R.id.metricValueAfterDecimalPicker);
		afterDecimalPicker.setRange(0, 9);
		afterDecimalPicker.setCurrent(2);
		// / radio button variable initialization
		final RadioButton cmUnitBtn = (RadioButton) dialog
				.findViewById(R.id.cmUnit);
		final RadioButton inchUnitBtn = (RadioButton) dialog
				.findViewById(R.id.incheUnit);
		// The initial check happens before the listeners are attached, so it does not convert the
		// default 170.2.
		if (conversionUnitLength == 0) {
			cmUnitBtn.setChecked(true);
		} else {
			inchUnitBtn.setChecked(true);
		}

		// / radio button checked listener with unit values for cm and inch
		CompoundButton.OnCheckedChangeListener cmUnitBtnListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Feet plus inches over 12 gives feet; dividing by 0.0328084 feet per cm gives
					// cm, e.g. 5 ft 7 in is 5.583 ft, about 170.2 cm, shown as 170 and 2.
					double value = beforeDecimalPicker.getCurrent() + afterDecimalPicker.getCurrent() / 12.0;
					// Ranges must change before setCurrent, since a value like 170 lies outside
					// the 0..9 feet range.
					beforeDecimalPicker.setRange(10, 275);
					afterDecimalPicker.setRange(0, 9);
					// This holds the value in the unit being left, before conversion.
					heightvalue = value;
					value = value / 0.0328084;
					// rounded to the tenth first, so 187.96 shows as 188 and 0, not as 187 and 10
					value = Math.round(value * 10) / 10.0;
					beforeDecimalPicker.setCurrent((int) value);
					afterDecimalPicker.setCurrent((int) Math.round((value - (int) value) * 10));
				}
			}
		};

		CompoundButton.OnCheckedChangeListener inchUnitBtnListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Reverse of the cm case: 170.2 cm times 0.0328084 is 5.584 ft, shown as 5 ft
					// and round(0.584 * 12) = 7 in.
					double value = beforeDecimalPicker.getCurrent() + afterDecimalPicker.getCurrent() / 10.0;
					beforeDecimalPicker.setRange(0, 9);
					afterDecimalPicker.setRange(0, 11);
					heightvalue = value;
					value = value * 0.0328084;
					// rounded to the inch first, so 5.99 ft shows as 6 ft 0 in, not as 5 ft 12 in
					value = Math.round(value * 12) / 12.0;
					beforeDecimalPicker.setCurrent((int) value);
					afterDecimalPicker.setCurrent((int) Math.round((value - (int) value) * 12));
				}
			}
		};
		// / adding listener to the button
		cmUnitBtn.setOnCheckedChangeListener(cmUnitBtnListener);
		inchUnitBtn.setOnCheckedChangeListener(inchUnitBtnListener);
		// / set up button
		Button button = (Button) dialog.findViewById(R.id.submitBtn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// / set current value according to checked button
				if (((RadioButton) dialog.findViewById(R.id.cmUnit))
						.isChecked()) {
					heightvalue = beforeDecimalPicker.getCurrent() + afterDecimalPicker.getCurrent() * 0.1;
					((PersonalDetailActivity) mActivity).setHeight(heightvalue,
							mActivity.getString(R.string.cm));
				} else {
					heightvalue = beforeDecimalPicker.getCurrent() + afterDecimalPicker.getCurrent() * 0.1;
					// Feet and inches are converted to cm for the callback, while feet and inch
					// are passed as picked.
					double heightInCm = (beforeDecimalPicker.getCurrent() + afterDecimalPicker.getCurrent()
							/ 12.0) / 0.0328084;
					int feet = beforeDecimalPicker.getCurrent();
					int inch = afterDecimalPicker.getCurrent();
					((PersonalDetailActivity) mActivity).setHeight(feet, inch,
							heightInCm);

				}

				dialog.dismiss();
			}
		});
		// / in this case dialog heading is for height so weightUnits part of
		// dialog hidden
		View unit = dialog.findViewById(R.id.weightUnits);
		unit.setVisibility(View.GONE);
	}

	// / new dialog for weight unit selection
	private void showDialogForWeight(Dialog dialog) {
		dialog.setTitle(R.string.weight);
		// / prepare the NumberPicker object
		final NumberPicker beforeDecimalPicker = (NumberPicker) dialog
				.findViewById(R.id.metricValueBeforeDecimalPicker);
		beforeDecimalPicker.setRange(10, 250);
		beforeDecimalPicker.setCurrent(64);

		final NumberPicker afterDecimalPicker = (NumberPicker) dialog
				.findViewById(R.id.metricValueAfterDecimalPicker);
		afterDecimalPicker.setRange(0, 9);
		afterDecimalPicker.setCurrent(0);

		// / radio button variable initialization
		final RadioButton kgUnitBtn = (RadioButton) dialog
				.findViewById(R.id.kgUnit);
		final RadioButton poundsUnitBtn = (RadioButton) dialog
				.findViewById(R.id.lbsUnit);
		if (conversionUnitWeight == 0) {
			kgUnitBtn.setChecked(true);
		} else {
			poundsUnitBtn.setChecked(true);
		}
		// / radio button checked listener
		CompoundButton.OnCheckedChangeListener kgUnitBtnListener = new CompoundButton.OnCheckedChangeListener() {
			// / radio button checked listener with unit values for pounds and
			// kilogram
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					double value = beforeDecimalPicker.getCurrent() + afterDecimalPicker.getCurrent() / 10.0;
					beforeDecimalPicker.setRange(10, 250);
					weightvalue = value;
					// Pounds to kilograms, e.g. 141.1 lb / 2.20462 is about 64.0 kg.
					value = value / 2.20462;
					// rounded to the tenth first, so 68.99 kg shows as 69 and 0, and 22 lb as 10.0
					value = Math.round(value * 10) / 10.0;
					beforeDecimalPicker.setCurrent((int) value);
					afterDecimalPicker.setCurrent((int) Math.round((value - (int) value) * 10));
				}
			}
		};
		CompoundButton.OnCheckedChangeListener lbsUnitBtnListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					double value = beforeDecimalPicker.getCurrent() + afterDecimalPicker.getCurrent() / 10.0;
					// This mirrors the 10..250 kg range: 10 kg is about 22 lb and 250 kg about 551
					// lb.
					beforeDecimalPicker.setRange(22, 550);
					weightvalue = value;
					// For example, 64.0 kg is 141.096 lb, shown as 141 and round(0.096 * 10) = 1.
					value = value * 2.20462;
					value = Math.round(value * 10) / 10.0;
					beforeDecimalPicker.setCurrent((int) value);
					afterDecimalPicker.setCurrent((int) Math.round((value - (int) value) * 10));
				}
			}
		};

		kgUnitBtn.setOnCheckedChangeListener(kgUnitBtnListener);
		poundsUnitBtn.setOnCheckedChangeListener(lbsUnitBtnListener);
		Button button = (Button) dialog.findViewById(R.id.submitBtn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// / set current value according to checked button
				if (((RadioButton) dialog.findViewById(R.id.kgUnit))
						.isChecked()) {
					weightvalue = beforeDecimalPicker.getCurrent() + afterDecimalPicker.getCurrent() * 0.1;
					((PersonalDetailActivity) mActivity).setWeight(weightvalue,
							mActivity.getString(R.string.kg));
				} else if (((RadioButton) dialog.findViewById(R.id.lbsUnit))
						.isChecked()) {
					weightvalue = beforeDecimalPicker.getCurrent() + afterDecimalPicker.getCurrent() * 0.1;
					// The value is kept in pounds and also converted to kg for the callback.
					double weightInkg = (beforeDecimalPicker.getCurrent() + afterDecimalPicker.getCurrent()
							* 0.1) / 2.20462;
					((PersonalDetailActivity) mActivity).setWeight(weightvalue,
							weightInkg, mActivity.getString(R.string.lbs));
				}

				dialog.dismiss();
			}
		});
		// / if weight of the user is selected then length portion is hidden
		// in the dialog
		View length = dialog.findViewById(R.id.lengthUnits);
		length.setVisibility(View.GONE);

	}

	// / dialog for step length selection
	private void showDialogForStepLen(Dialog dialog) {
		dialog.setTitle(R.string.steps_len);

		final NumberPicker beforeDecimalPicker = (NumberPicker) dialog
				.findViewById(R.id.metricValueBeforeDecimalPicker);
		final NumberPicker afterDecimalPicker = (NumberPicker) dialog
				.findViewById(R.id.metricValueAfterDecimalPicker);
		beforeDecimalPicker.setRange(2, 150);
		afterDecimalPicker.setRange(0, 9);

		// A height of 0 means none is known, so the 60 cm default is used.
		if (heightUser != 0) {

			// / estimate the step length from the user's height and gender
			double stepscount = 0;
			// gender must be non-null here, or equalsIgnoreCase throws NullPointerException; any
			// other gender leaves stepscount at 0.
			if (gender.equalsIgnoreCase("male")) {
				stepscount = heightUser * 0.46;
				Log.e(" Male stepscount", "" + stepscount);
			} else if (gender.equalsIgnoreCase("female")) {
				stepscount = heightUser * 0.45;
				Log.e("female stepscount", "" + stepscount);
			}
			// The whole part is cut from the decimal string, e.g. 170 * 0.46 = 78.2 gives 78.
			String firststeps = "" + stepscount;

			String laststeps = "" + stepscount;
			int index = laststeps.indexOf(".");
			firststeps = firststeps.substring(0, index);
			beforeDecimalPicker.setCurrent(Integer.parseInt(firststeps));
			afterDecimalPicker.setCurrent(0);
		} else {
			beforeDecimalPicker.setCurrent(50 + 10);
			afterDecimalPicker.setCurrent(0);

		}

		// / set up button
		Button button = (Button) dialog.findViewById(R.id.submitBtn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// / set the current value in cm
				stepLen = beforeDecimalPicker.getCurrent() + 0.1 * afterDecimalPicker.getCurrent();
				((PersonalDetailActivity) mActivity).setStepLen(stepLen,
						mActivity.getString(R.string.cm));
				dialog.dismiss();
			}
		});
		// / hide length and weight portion of the dialog
		View length = dialog.findViewById(R.id.lengthUnits);
		length.setVisibility(View.GONE);
		View weight = dialog.findViewById(R.id.weightUnits);
		weight.setVisibility(View.GONE);
	}
}
