// Stand-in for achartengine's renderer.XYSeriesRenderer (not served here): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private boolean displayChartValues;
	private float chartValuesSpacing = 5f;
	private float chartValuesTextSize = 10f;
	private Align chartValuesTextAlign = Align.CENTER;

	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
	public boolean isDisplayChartValues() { return displayChartValues; }
	public void setDisplayChartValues(boolean display) { displayChartValues = display; }
	public float getChartValuesSpacing() { return chartValuesSpacing; }
	public void setChartValuesSpacing(float spacing) { chartValuesSpacing = spacing; }
	public float getChartValuesTextSize() { return chartValuesTextSize; }
	public void setChartValuesTextSize(float size) { chartValuesTextSize = size; }
	public Align getChartValuesTextAlign() { return chartValuesTextAlign; }
	public void setChartValuesTextAlign(Align align) { chartValuesTextAlign = align; }

	/** Bars have no line, so the width is not used by the stand-in bar chart. */
	public void setLineWidth(float width) { }
}
