// Stand-in for MPAndroidChart 1.x utils.YLabels (not served here).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class YLabels {

	private int textColor = Color.BLACK;
	private int labelCount = 6;

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setLabelCount(int count) {
		labelCount = count;
	}

	public int getLabelCount() {
		return labelCount;
	}
}
