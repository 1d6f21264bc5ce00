// Stand-in for achartengine's chart.BarChart and its GraphicalView (not served here): a plain View that draws the bars of its series.
package org.achartengine.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * In the library, a GraphicalView draws the chart and handles touch for panning and zooming; this
 * View has no touch handling.
 */
public class BarChart extends View {

	public enum Type { DEFAULT }

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double xMin, xMax, yMin, yMax;
	private float left, top, right, bottom;

	public BarChart(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/** The renderer's axis limits, or the data's where it sets none. */
	private void computeRange() {
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = 0;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i) - 1);
				maxX = Math.max(maxX, series.getX(i) + 1);
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		xMin = Double.isNaN(renderer.getXAxisMin()) ? Math.min(minX, 0) : renderer.getXAxisMin();
		xMax = Double.isNaN(renderer.getXAxisMax()) ? Math.max(maxX, xMin + 1) : renderer.getXAxisMax();
		yMin = Double.isNaN(renderer.getYAxisMin()) ? minY : renderer.getYAxisMin();
		yMax = maxY > yMin ? maxY : yMin + 1;
	}

	private float xPos(double x) {
		return (float) (left + (x - xMin) / (xMax - xMin) * (right - left));
	}

	private float yPos(double y) {
		return (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top));
	}

	private static String format(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computeRange();
		int[] m = renderer.getMargins();
		left = m[1];
		top = m[0];
		right = getWidth() - m[3];
		bottom = getHeight() - m[2] - (renderer.isShowLegend() ? renderer.getLabelsTextSize() * 2 : 0);
		canvas.drawColor(renderer.getMarginsColor());
		paint.setStyle(Paint.Style.FILL);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setTypeface(renderer.getTextTypeface());
		drawBars(canvas);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(renderer.getYLabelsAlign());
		for (int i = 0; i <= renderer.getYLabels(); i++) {
			double y = yMin + i * (yMax - yMin) / Math.max(1, renderer.getYLabels());
			canvas.drawText(format(y), left - 4, yPos(y), paint);
		}
		paint.setTextAlign(renderer.getXLabelsAlign());
		float labelY = bottom + renderer.getLabelsTextSize() + 4;
		for (int i = 0; i <= renderer.getXLabels() && renderer.getXLabels() > 0; i++) {
			double x = xMin + i * (xMax - xMin) / renderer.getXLabels();
			canvas.drawText(format(x), xPos(x), labelY, paint);
		}
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			canvas.drawText(label.getValue(), xPos(label.getKey()), labelY, paint);
		}
		paint.setTextSize(renderer.getAxisTitleTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(renderer.getXTitle().trim(), (left + right) / 2, labelY + renderer.getAxisTitleTextSize() + 4, paint);
		canvas.save();
		canvas.rotate(-90, renderer.getAxisTitleTextSize(), (top + bottom) / 2);
		canvas.drawText(renderer.getYTitle().trim(), renderer.getAxisTitleTextSize(), (top + bottom) / 2, paint);
		canvas.restore();
		if (renderer.isShowLegend()) {
			drawLegend(canvas);
		}
	}

	/** Series side by side around each x, each bar 1 / (1 + bar spacing) of its share. */
	private void drawBars(Canvas canvas) {
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRenderers().size());
		float slot = (right - left) / (float) (xMax - xMin) / Math.max(1, count);
		float barWidth = (float) (slot / (1 + renderer.getBarSpacing()));
		for (int s = 0; s < count; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = renderer.getSeriesRenderers().get(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				float center = xPos(series.getX(i)) + (s - (count - 1) / 2f) * slot;
				paint.setColor(r.getColor());
				canvas.drawRect(center - barWidth / 2, yPos(series.getY(i)), center + barWidth / 2, yPos(yMin), paint);
				if (r.isDisplayChartValues()) {
					paint.setTextSize(r.getChartValuesTextSize());
					paint.setTextAlign(r.getChartValuesTextAlign());
					canvas.drawText(format(series.getY(i)), center, yPos(series.getY(i)) - r.getChartValuesSpacing(), paint);
				}
			}
		}
	}

	private void drawLegend(Canvas canvas) {
		float size = renderer.getLabelsTextSize();
		float x = left, y = getHeight() - renderer.getMargins()[2] - size / 2;
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRenderers().size(); s++) {
			paint.setColor(renderer.getSeriesRenderers().get(s).getColor());
			canvas.drawRect(x, y - size, x + size, y, paint);
			x += size * 1.5f;
			canvas.drawText(dataset.getSeriesAt(s).getTitle(), x, y, paint);
			x += paint.measureText(dataset.getSeriesAt(s).getTitle()) + size * 2;
		}
	}
}
