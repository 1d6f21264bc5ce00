// Stand-in for achartengine's model.CategorySeries (not served here): named values in order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

	private final String title;
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	/** The category name is not drawn by the stand-in charts, so only the value is kept. */
	public void add(String category, double value) {
		values.add(value);
	}

	/** The values at x = 1, 2, 3, ... */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
