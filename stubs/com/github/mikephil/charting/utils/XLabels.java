// Stand-in for MPAndroidChart 1.x utils.XLabels (not served here).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class XLabels {

	private int textColor = Color.BLACK;

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}
}
