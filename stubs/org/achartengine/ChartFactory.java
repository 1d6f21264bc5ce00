// Stand-in for achartengine's ChartFactory (not served here).
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/**
	 * Unlike the library, this stub does not reject a dataset and renderer with different series
	 * counts.
	 */
	public static View getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new BarChart(context, dataset, renderer);
	}
}
