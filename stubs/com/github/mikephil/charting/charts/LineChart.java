// Stand-in for MPAndroidChart 1.x charts.LineChart (not served here): a plain View that keeps its data and settings and draws the lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public class LineChart extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density = getResources().getDisplayMetrics().density;
	private final Legend legend = new Legend();
	private final XLabels xLabels = new XLabels();
	private final YLabels yLabels = new YLabels();
	private LineData data;
	private OnChartValueSelectedListener listener;
	private MarkerView markerView;
	private String description = "", unit = "";
	private boolean drawYValues = true, drawGridBackground = true, drawVerticalGrid = true, drawUnits,
			startAtZero = true, drawBorder = true, touchEnabled = true, highlightIndicator = true;
	private int gridColor = Color.GRAY;
	private float gridWidth = 1f;
	private float yMin, yMax;
	private float left, top, right, bottom;
	private int highlightX = -1, highlightSet = -1;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
	public void setDrawYValues(boolean enabled) { drawYValues = enabled; }
	public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
	public void setDrawVerticalGrid(boolean enabled) { drawVerticalGrid = enabled; }
	public void setUnit(String unit) { this.unit = unit; }
	public void setDrawUnitsInChart(boolean enabled) { drawUnits = enabled; }
	public void setStartAtZero(boolean enabled) { startAtZero = enabled; notifyDataSetChanged(); }
	public void setDrawBorder(boolean enabled) { drawBorder = enabled; }
	public void setDescription(String desc) { description = desc; }
	public void setGridColor(int color) { gridColor = color; }
	public void setGridWidth(float width) { gridWidth = width; }
	public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
	public void setHighlightIndicatorEnabled(boolean enabled) { highlightIndicator = enabled; }
	public void setMarkerView(MarkerView v) { markerView = v; }
	public YLabels getYLabels() { return yLabels; }
	public XLabels getXLabels() { return xLabels; }
	public Legend getLegend() { return legend; }
	public LineData getData() { return data; }

	/** This stand-in neither pans nor zooms, and draws at once without animation. */
	public void setDragEnabled(boolean enabled) { }
	public void setScaleEnabled(boolean enabled) { }
	public void setPinchZoom(boolean enabled) { }
	public void animateX(int durationMillis) { }

	public void setData(LineData data) {
		this.data = data;
		highlightX = highlightSet = -1;
		notifyDataSetChanged();
	}

	/** Recomputes the value range from the data. */
	public void notifyDataSetChanged() {
		yMin = Float.MAX_VALUE;
		yMax = -Float.MAX_VALUE;
		if (data != null) {
			for (LineDataSet set : data.getDataSets()) {
				for (Entry e : set.getYVals()) {
					yMin = Math.min(yMin, e.getVal());
					yMax = Math.max(yMax, e.getVal());
				}
			}
		}
		if (yMin > yMax) {
			yMin = yMax = 0;
		}
		if (startAtZero) {
			yMin = Math.min(yMin, 0);
			yMax = Math.max(yMax, 0);
		}
		if (yMax == yMin) {
			yMax = yMin + 1;
		}
		invalidate();
	}

	/** Selects the value of a data set at an x index (or nothing when there is none there), tells the listener and shows the marker. */
	public void highlightValue(int xIndex, int dataSetIndex) {
		Entry e = entryAt(xIndex, dataSetIndex);
		highlightX = e == null ? -1 : xIndex;
		highlightSet = e == null ? -1 : dataSetIndex;
		if (e != null && markerView != null) {
			markerView.refreshContent(e, dataSetIndex);
		}
		if (listener != null) {
			if (e == null) {
				listener.onNothingSelected();
			} else {
				listener.onValueSelected(e, dataSetIndex);
			}
		}
		invalidate();
	}

	private Entry entryAt(int xIndex, int dataSetIndex) {
		if (data == null || dataSetIndex < 0 || dataSetIndex >= data.getDataSetCount()) {
			return null;
		}
		return data.getDataSets().get(dataSetIndex).getEntryForXIndex(xIndex);
	}

	private float textSize() {
		return 10 * density;
	}

	private void computeContent() {
		paint.setTextSize(textSize());
		left = paint.measureText(label(yMax) + "0") + 4 * density;
		top = textSize();
		right = getWidth() - 10 * density;
		bottom = getHeight() - 2 * textSize() - (legend.getTextSize() + 6) * density;
	}

	private float xPos(int index) {
		int count = data.getXVals().length;
		return count > 1 ? left + index * (right - left) / (count - 1) : (left + right) / 2;
	}

	private float yPos(float val) {
		return bottom - (val - yMin) / (yMax - yMin) * (bottom - top);
	}

	private String label(float val) {
		return String.format("%.1f", val) + (drawUnits ? unit : "");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || data == null || data.getXVals().length == 0) {
			return false;
		}
		// Any finger lift selects a value here, even one that ends a drag. The library's chart
		// selects only on a single tap, since drags there pan and zoom.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			computeContent();
			int count = data.getXVals().length;
			int xIndex = count > 1 ? Math.round((event.getX() - left) / (right - left) * (count - 1)) : 0;
			int best = -1;
			float bestDist = Float.MAX_VALUE;
			for (int i = 0; i < data.getDataSetCount(); i++) {
				Entry e = entryAt(xIndex, i);
				if (e != null && Math.abs(yPos(e.getVal()) - event.getY()) < bestDist) {
					bestDist = Math.abs(yPos(e.getVal()) - event.getY());
					best = i;
				}
			}
			highlightValue(xIndex, best);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		computeContent();
		paint.setStyle(Paint.Style.FILL);
		if (drawGridBackground) {
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setStrokeWidth(gridWidth);
		int labels = Math.max(2, yLabels.getLabelCount());
		for (int i = 0; i < labels; i++) {
			float val = yMin + i * (yMax - yMin) / (labels - 1);
			paint.setColor(gridColor);
			canvas.drawLine(left, yPos(val), right, yPos(val), paint);
			paint.setColor(yLabels.getTextColor());
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(label(val), left - 2 * density, yPos(val), paint);
		}
		String[] xVals = data.getXVals();
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xVals.length; i++) {
			if (drawVerticalGrid) {
				paint.setColor(gridColor);
				canvas.drawLine(xPos(i), top, xPos(i), bottom, paint);
			}
			paint.setColor(xLabels.getTextColor());
			canvas.drawText(xVals[i], xPos(i), bottom + textSize() * 1.2f, paint);
		}
		if (drawBorder) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(gridColor);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		for (LineDataSet set : data.getDataSets()) {
			drawLine(canvas, set);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(description, right, bottom - 4 * density, paint);
		drawLegend(canvas);
		Entry e = entryAt(highlightX, highlightSet);
		if (e != null) {
			if (highlightIndicator) {
				paint.setColor(data.getDataSets().get(highlightSet).getHighLightColor());
				canvas.drawLine(xPos(highlightX), top, xPos(highlightX), bottom, paint);
			}
			if (markerView != null) {
				markerView.draw(canvas, xPos(highlightX), yPos(e.getVal()));
			}
		}
	}

	private void drawLine(Canvas canvas, LineDataSet set) {
		if (set.getYVals().isEmpty()) {
			return;
		}
		Path path = new Path();
		for (Entry e : set.getYVals()) {
			if (e == set.getYVals().get(0)) {
				path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
			} else {
				path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
			}
		}
		paint.setColor(set.getColor());
		if (set.isDrawFilledEnabled()) {
			Path fill = new Path(path);
			fill.lineTo(xPos(set.getYVals().get(set.getYVals().size() - 1).getXIndex()), bottom);
			fill.lineTo(xPos(set.getYVals().get(0).getXIndex()), bottom);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(85);
			canvas.drawPath(fill, paint);
			paint.setAlpha(255);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(set.getLineWidth() * density);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		for (Entry e : set.getYVals()) {
			if (set.isDrawCirclesEnabled() && set.getCircleSize() > 0) {
				paint.setColor(set.getCircleColor());
				canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), set.getCircleSize() * density, paint);
			}
			if (drawYValues) {
				paint.setColor(set.getColor());
				canvas.drawText(label(e.getVal()), xPos(e.getXIndex()), yPos(e.getVal()) - 6 * density, paint);
			}
		}
	}

	private void drawLegend(Canvas canvas) {
		float size = legend.getTextSize() * density;
		float x = left, y = getHeight() - 4 * density;
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		for (LineDataSet set : data.getDataSets()) {
			paint.setColor(set.getColor());
			canvas.drawRect(x, y - size, x + size, y, paint);
			x += size * 1.5f;
			paint.setColor(xLabels.getTextColor());
			canvas.drawText(set.getLabel(), x, y, paint);
			x += paint.measureText(set.getLabel()) + size * 2;
		}
	}
}
