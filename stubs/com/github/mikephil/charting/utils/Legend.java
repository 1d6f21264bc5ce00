// Stand-in for MPAndroidChart 1.x utils.Legend (not served here): the stand-in chart always draws it below the chart, on the left, with squares.
package com.github.mikephil.charting.utils;

public class Legend {

	public enum LegendPosition { BELOW_CHART_LEFT }

	public enum LegendForm { SQUARE }

	private float textSize = 9f;

	public void setPosition(LegendPosition position) {
	}

	public void setForm(LegendForm form) {
	}

	/** In dp. */
	public void setTextSize(float size) {
		textSize = size;
	}

	public float getTextSize() {
		return textSize;
	}
}
