/*
 * Builds a non-interactive achartengine bar chart view from a list of integers, one bar per entry,
 * on an x axis labelled as hours. getView turns the list into a single category series and styles
 * one series renderer and the multiple-series renderer. It then hands both with the dataset to
 * ChartFactory.
 */
package com.evlemex.bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.View;

import com.evlemex.R;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BarGraph {

	private String yTitle = "";
	private List<Integer> mList;

	private final String TAG = BarGraph.class.getName();

	public BarGraph(List<Integer> mList, String yTitles) {
		yTitle = yTitles;
		this.mList = mList;
	}

	public BarGraph() {
	}
	
	public View getView(Context context) {
		// define the chart values
		CategorySeries series = new CategorySeries("Graph");

		// An empty or null list, as the no-argument constructor leaves, gives 23 bars of value
		// zero instead.
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++)
				series.add("Bar" + (i + 1), mList.get(i));
		} else {
			for (int i = 0; i < 23; i++)
				series.add("Bar" + (i + 1), 0);
		}

		// bar chart display
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series.toXYSeries());

		// a single renderer is created for a specific color plus a symbol
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		
		renderer.setColor(Color.parseColor("#76ddee"));// set the color of the
														// graph bar
		
		renderer.setDisplayChartValues(true);
		renderer.setChartValuesSpacing(5.5f);

		renderer.setLineWidth(4.5f);

		renderer.setChartValuesTextAlign(Align.CENTER);

		// Now we create the renderer
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.addSeriesRenderer(renderer);// add single renderer to a
												// multiple renderer
		mRenderer.setYTitle("\t" + yTitle);
		mRenderer.setXTitle("\n" + context.getString(R.string.time));
		mRenderer.setInScroll(false);

		mRenderer.setYLabelsAlign(Align.RIGHT);
		mRenderer.setXLabelsAlign(Align.CENTER);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setShowLegend(true);

		mRenderer.setBarSpacing(1.3);

		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.TRANSPARENT);

		mRenderer.setPanEnabled(false, false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setClickEnabled(false);

		mRenderer.setAxesColor(Color.parseColor("#77c1c8"));

		mRenderer.setTextTypeface("fonts/futuram1.ttf", Typeface.NORMAL);

		mRenderer.setLabelsColor(Color.parseColor("#56ece4"));
		mRenderer.setAxisTitleTextSize(20);
		mRenderer.setLabelsTextSize(20);
		renderer.setChartValuesTextSize(15);

		// The x range is fixed at 0 to 25, and panning and zooming are disabled below, so only
		// values positioned inside that range are visible.
		mRenderer.setXAxisMin(0);
		mRenderer.setXAxisMax(25);
		mRenderer.setYLabels(10);
		mRenderer.setXLabels(1);

		mRenderer.setYAxisMin(0);

		// Zero numeric x labels means only the text labels added below are drawn.
		mRenderer.setXLabels(0);
		mRenderer.clearXTextLabels();

		// label only every fourth hour on the x axis
		mRenderer.addXTextLabel(0, "0");
		// Positions 0, 4, 8, 12, 16, 20 and 24 show their number and the others up to 24 get an
		// empty label; for example, i = 6 gives 6 % 4 = 2 and a blank.
		for (int i = 1; i <= 24; i++) {
			if (i % 4 == 0)
				mRenderer.addXTextLabel(i, String.valueOf(i));
			else
				mRenderer.addXTextLabel(i, "");
		}

		// Margins follow achartengine's top, left, bottom, right order, and the wide left margin
		// gives room for the right-aligned y labels and the y title.
		mRenderer.setMargins(new int[] { 30, 60, 30, 0 });
		mRenderer.setMarginsColor(80000000);
		mRenderer.setShowLegend(false);

		View view = ChartFactory.getBarChartView(context, dataset, mRenderer,
				Type.DEFAULT);
		return view;

	}
}
