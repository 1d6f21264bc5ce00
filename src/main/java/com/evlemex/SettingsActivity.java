/*
 * A custom preference row whose view is built in code rather than inflated: a horizontal layout
 * holding a Weight metrics label and a toggle button.
 */
package com.evlemex;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingsActivity extends Preference {
	public SettingsActivity(Context context) {
		super(context);
	}

	public SettingsActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsActivity(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Views are built only when no recycled view is passed in; a recycled one is returned
		// unchanged, so it keeps its earlier toggle state.
		if (convertView == null) {

			convertView = new LinearLayout(getContext());
			((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);

			TextView txtInfo = new TextView(getContext());
			// The label gets weight 1, so it takes the width left over after the toggle and pushes
			// the toggle to the end of the row.
			txtInfo.setText("Weight metrics");
			((LinearLayout) convertView).addView(

			txtInfo, new LinearLayout.LayoutParams(

			ViewGroup.LayoutParams.MATCH_PARENT,

			ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

			ToggleButton btn = new ToggleButton(getContext());

			((LinearLayout) convertView).addView(btn);

		}
		return convertView;

	}
}
