// Stand-in for achartengine's renderer.XYMultipleSeriesRenderer (not served here): the chart-wide settings.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private String xTitle = "", yTitle = "";
	private Align xLabelsAlign = Align.CENTER, yLabelsAlign = Align.CENTER;
	private boolean showLegend = true, applyBackgroundColor;
	private double barSpacing;
	private int backgroundColor = Color.BLACK, axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, marginsColor;
	private Typeface typeface = Typeface.DEFAULT;
	private float axisTitleTextSize = 12, labelsTextSize = 10;
	/**
	 * These fields hold one range for a single scale. The achartengine renderer keeps the axis
	 * ranges per scale, and its setters also take a scale index.
	 */
	private double xAxisMin = Double.NaN, xAxisMax = Double.NaN, yAxisMin = Double.NaN;
	private int xLabels = 5, yLabels = 5;
	private int[] margins = { 20, 30, 10, 20 };

	public void addSeriesRenderer(XYSeriesRenderer renderer) { seriesRenderers.add(renderer); }
	public List<XYSeriesRenderer> getSeriesRenderers() { return seriesRenderers; }
	public String getXTitle() { return xTitle; }
	public void setXTitle(String title) { xTitle = title; }
	public String getYTitle() { return yTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public Align getXLabelsAlign() { return xLabelsAlign; }
	public void setXLabelsAlign(Align align) { xLabelsAlign = align; }
	public Align getYLabelsAlign() { return yLabelsAlign; }
	public void setYLabelsAlign(Align align) { yLabelsAlign = align; }
	public boolean isShowLegend() { return showLegend; }
	public void setShowLegend(boolean show) { showLegend = show; }
	public double getBarSpacing() { return barSpacing; }
	public void setBarSpacing(double spacing) { barSpacing = spacing; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getAxesColor() { return axesColor; }
	public void setAxesColor(int color) { axesColor = color; }
	public int getLabelsColor() { return labelsColor; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public int getMarginsColor() { return marginsColor; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public Typeface getTextTypeface() { return typeface; }
	public void setTextTypeface(String familyName, int style) { typeface = Typeface.create(familyName, style); }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public double getXAxisMin() { return xAxisMin; }
	public void setXAxisMin(double min) { xAxisMin = min; }
	public double getXAxisMax() { return xAxisMax; }
	public void setXAxisMax(double max) { xAxisMax = max; }
	public double getYAxisMin() { return yAxisMin; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public int getXLabels() { return xLabels; }
	public void setXLabels(int count) { xLabels = count; }
	public int getYLabels() { return yLabels; }
	public void setYLabels(int count) { yLabels = count; }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void clearXTextLabels() { xTextLabels.clear(); }
	/** Top, left, bottom, right, in pixels. */
	public int[] getMargins() { return margins; }
	public void setMargins(int[] margins) { this.margins = margins; }

	/** The stand-in chart is not interactive: no scrolling, zoom buttons, panning, zooming or clicks. */
	public void setInScroll(boolean inScroll) { }
	public void setZoomButtonsVisible(boolean visible) { }
	public void setPanEnabled(boolean x, boolean y) { }
	public void setZoomEnabled(boolean x, boolean y) { }
	public void setClickEnabled(boolean enabled) { }
}
