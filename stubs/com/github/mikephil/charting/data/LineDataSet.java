// Stand-in for MPAndroidChart 1.x data.LineDataSet (not served here): the entries of one line and how to draw it.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class LineDataSet {

	private final ArrayList<Entry> yVals;
	private final String label;
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private int color = Color.rgb(140, 234, 255);
	private int circleColor = Color.rgb(140, 234, 255);
	private int highLightColor = Color.rgb(255, 187, 115);
	private boolean drawFilled;
	private boolean drawCircles = true;

	public LineDataSet(ArrayList<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public ArrayList<Entry> getYVals() { return yVals; }
	public String getLabel() { return label; }
	public float getLineWidth() { return lineWidth; }
	public void setLineWidth(float width) { lineWidth = width; }
	public float getCircleSize() { return circleSize; }
	public void setCircleSize(float size) { circleSize = size; }
	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
	public int getCircleColor() { return circleColor; }
	public void setCircleColor(int color) { circleColor = color; }
	public int getHighLightColor() { return highLightColor; }
	public void setHighLightColor(int color) { highLightColor = color; }
	public boolean isDrawFilledEnabled() { return drawFilled; }
	public void setDrawFilled(boolean filled) { drawFilled = filled; }
	public boolean isDrawCirclesEnabled() { return drawCircles; }
	public void setDrawCircles(boolean enabled) { drawCircles = enabled; }

	/** The entry at an x index, or null. */
	public Entry getEntryForXIndex(int xIndex) {
		for (Entry e : yVals) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}
}
