// Stand-in for MPAndroidChart 1.x data.LineData (not served here): x labels and the lines over them.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineData {

	private final String[] xVals;
	private final ArrayList<LineDataSet> dataSets;

	public LineData(String[] xVals) {
		this(xVals, new ArrayList<LineDataSet>());
	}

	public LineData(String[] xVals, ArrayList<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public String[] getXVals() {
		return xVals;
	}

	public ArrayList<LineDataSet> getDataSets() {
		return dataSets;
	}

	public int getDataSetCount() {
		return dataSets.size();
	}
}
