// Stand-in for MPAndroidChart 1.x charts.PieChart (not served here): the code only declares a field of this type.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PieChart extends View {

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
