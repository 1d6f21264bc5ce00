// Stand-in for MPAndroidChart 1.x utils.MarkerView (not served here): a layout drawn by the chart over the selected value.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	/** Called by the chart with the selected value before it draws the marker. */
	public abstract void refreshContent(Entry e, int dataSetIndex);

	/** Lays itself out to its content and draws with its bottom centre at (x, y). */
	public void draw(Canvas canvas, float x, float y) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(unspecified, unspecified);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.save();
		canvas.translate(x - getWidth() / 2f, y - getHeight());
		draw(canvas);
		canvas.restore();
	}
}
