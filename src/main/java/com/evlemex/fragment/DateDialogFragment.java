package com.evlemex.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.evlemex.HomeActivity;
import com.evlemex.IndividualGoalActivity;

import java.util.Calendar;

/**
 * Date picker opening on today; the picked day goes to the host screen's setDate (month
 * zero-based), which decides whether the day can be shown.
 */
public class DateDialogFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DATE));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).setDate(year, month, day);
		} else if (getActivity() instanceof IndividualGoalActivity) {
			((IndividualGoalActivity) getActivity()).setDate(year, month, day);
		}
	}
}
