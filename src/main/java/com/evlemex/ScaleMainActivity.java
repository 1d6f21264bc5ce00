/*
 * Shows one user's stored body-composition reading and monthly trends on a single screen. onCreate
 * reads the user's scale record and fills the value and evaluation labels, in pounds when the
 * "weightType" preference is "2" and in kilograms otherwise; getEvaluation turns each assessment
 * code into text. It then starts a background summary fetch when a connection exists and, either
 * way, copies the summary rows already in the local database into parallel month-label and value
 * arrays. Those arrays feed two line charts, weight against ideal weight and fat against muscle
 * percentage. Each chart first gets its x labels and then its data sets, so the arrays must exist
 * before any chart method runs.
 */
package com.evlemex;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.async.ScaleSummaryAsync;
import com.evlemex.beans.ScaleBean;
import com.evlemex.beans.ScaleSummaryBeans;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.preferences.EvlemexPreferences;

import java.util.ArrayList;
import java.util.Locale;
import java.util.List;

/**
 * Activity behind the weight summary layout; it is registered as the selection listener of both
 * charts, though both callbacks are empty.
 */
public class ScaleMainActivity extends BaseActivity implements
		OnChartValueSelectedListener {

	private LineChart fmChart, mChart;
	private TextView physicalsize_value, physicalsize_eval, weight_value, weight_eval,
			fat_value, fat_eval, lbm_value, lbm_eval, water_value, water_eval,
			muscle_value, muscle_eval, protein_value, protein_eval,
			bone_value, bone_eval, visceralfat_value, visceralfat_eval,
			bmr_value, bmr_eval, age_value, age_eval, waist_eval, waist_value, ideal_weight, diff_weight, actual_weight;
	private List<ScaleSummaryBeans> mTotalScaleSummaryList;
	private ScaleBean bean;
	private PieChart pChart;
	private EvlemexPreferences preferences;
	/**
	 * Parallel per-month arrays rebuilt by calculateTotalScaleSummary: index i of xvalues,
	 * xxvalues, yvalues, yyvalues and zzvalues all come from the same summary row, as three-letter
	 * month labels, weight, fat percentage and muscle percentage.
	 */
	public String[] xvalues, xxvalues;
	public Double[] yvalues, zvalues, yyvalues, zzvalues;
	 protected String[] mMonths = new String[] {
		     "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"
		     };
	 private List<ScaleBean> mTotalWeightList;
	 /**
	  * Ideal weight and weight target parsed from the stored record; ro_ideal is the ideal rounded
	  * to two decimals in the display unit and also sets the height of the flat ideal line in the
	  * weight chart, while ro_wtarget is the unsigned target rounded to two decimals.
	  */
	 Double ideal = 0d, wtarget = 0d;
	 double ro_ideal = 0d, ro_wtarget = 0d;
	 String diff = "", act_weight ="";
	 /**
	  * Factor for every kilogram-to-pound conversion here; values read from the record and the
	  * summary are converted only when pounds are selected.
	  */
	 static final double LBS_PER_KG = 2.2;
	 private LineChart[] mCharts = new LineChart[1];
	 private int[] mColors = new int[] {
			 Color.rgb(137, 230, 81), Color.rgb(240, 240, 30), Color.rgb(89, 199, 250),
			 Color.rgb(250, 104, 104), Color.rgb(244, 97, 97)
	 };
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.weight_summary);
			preferences = EvlemexPreferences.getEvlemexPreference(this);
			mTotalWeightList = new ArrayList<ScaleBean>();
			// Creates the shared ORMLite helper only when the static field is still empty, so an
			// instance set elsewhere is reused rather than replaced.
			if (Constants.databaseHelper == null) {
				Constants.databaseHelper =
						OpenHelperManager.getHelper(getApplicationContext(),
								DatabaseHelper.class);
			}
			mTotalScaleSummaryList = new ArrayList<ScaleSummaryBeans>();
			weight_value =  (TextView) findViewById(R.id.textViewWeightV);
			weight_eval = (TextView) findViewById(R.id.textViewWeightE);
			fat_value= (TextView) findViewById(R.id.textViewFatV);
			fat_eval = (TextView) findViewById(R.id.textViewFatE);
			lbm_value= (TextView) findViewById(R.id.textViewLBMV);
			lbm_eval = (TextView) findViewById(R.id.textViewLBME);
			water_value= (TextView) findViewById(R.id.textViewWaterV);
			water_eval = (TextView) findViewById(R.id.textViewWaterE);
			muscle_value= (TextView) findViewById(R.id.textViewMuscleV);
			muscle_eval = (TextView) findViewById(R.id.textViewMuscleE);
			protein_value= (TextView) findViewById(R.id.textViewProteinV);
			protein_eval = (TextView) findViewById(R.id.textViewProteinE);
			bone_value= (TextView) findViewById(R.id.textViewBoneMassV);
			bone_eval = (TextView) findViewById(R.id.textViewBoneMassE);
			visceralfat_value= (TextView) findViewById(R.id.textViewVisceralFatV);
			visceralfat_eval = (TextView) findViewById(R.id.textViewVisceralFatE);
			bmr_value= (TextView) findViewById(R.id.textViewBMRV);
			bmr_eval = (TextView) findViewById(R.id.textViewBMRE);
			age_value= (TextView) findViewById(R.id.textAgeV);
			age_eval = (TextView) findViewById(R.id.textViewAgeE);
			ideal_weight = (TextView) findViewById(R.id.textViewIdeal);
			diff_weight = (TextView) findViewById(R.id.textViewWTarget);
			actual_weight = (TextView) findViewById(R.id.textViewActual);

			if (Constants.databaseHelper != null) {
				EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(this);
				// Record for the user id held in preferences; when it is null, every label keeps
				// its layout text and only the charts are filled.
				bean = Constants.databaseHelper.getScale(preferences.getUserId());
				 SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
				// "2" selects pounds; any other value, including the default "1", shows kilograms.
				// The bean's numeric fields are strings, so Double.parseDouble throws
				// NumberFormatException if one is not a number.
				final String weightType = sharedPref1.getString("weightType", "1");
				if (bean != null) {
					if(weightType.equalsIgnoreCase("2")){
						// The weight label uses one decimal in the default locale, e.g. 70 kg
						// becomes "154.0lbs", while the actual-weight line shows the unrounded
						// product.
						weight_value.setText(String.format("%.1f", Double.parseDouble(bean.getWeight())*LBS_PER_KG)+"lbs");
						actual_weight.setText("ACTUAL WEIGHT    =   "+Double.parseDouble(bean.getWeight())*LBS_PER_KG+" lbs");
						act_weight = String.valueOf(Double.parseDouble(bean.getWeight())*LBS_PER_KG);
						weight_eval.setText(getEvaluation("weight_" + bean.getWeightassess()));
						fat_value.setText(String.format("%.1f", Double.parseDouble(bean.getFatpcnt()))+"%");
						fat_eval.setText(getEvaluation("fat_" + bean.getFatassess()));
						muscle_value.setText(String.format("%.1f",Double.parseDouble(bean.getMusclepcnt()))+"%");
						muscle_eval.setText(getEvaluation("muscle_" + bean.getMuscleassess()));
						bmr_value.setText(bean.getBmr());
						bmr_eval.setText(getEvaluation("bmr_" + bean.getBmrassess()));
						// Ideal weight is converted first and rounded after: 60.123 kg gives
						// 132.2706 lbs and then 132.27 lbs.
						ideal = Double.parseDouble(bean.getIdealweight())*LBS_PER_KG;
						wtarget = Double.parseDouble(bean.getWeighttarget())*LBS_PER_KG;
						ro_ideal = Math.round(ideal * 100D) / 100D;
						// ro_ideal is already converted to pounds
						ideal_weight.setText("IDEAL WEIGHT          =   "+ro_ideal+" lbs");
						// The target's sign picks the message. "-3.456" is stripped to 3.456,
						// rounded to 3.46 and then multiplied by 2.2, showing a reduction of about
						// 7.61 lbs. A "+2" or a plain "2" is shown as an increase.
						if(bean.getWeighttarget().contains("-")){
							wtarget = Double.parseDouble(bean.getWeighttarget().replace("-", ""));
							ro_wtarget =Math.round(wtarget * 100D)/100D;
							diff =  "NEED TO REDUCE     =   "+ro_wtarget*LBS_PER_KG+" lbs";
						}else{
							wtarget = Double.parseDouble(bean.getWeighttarget().replace("+", ""));
							ro_wtarget =Math.round(wtarget * 100D)/100D;
							diff =  "NEED TO INCREASE     =   "+ro_wtarget*LBS_PER_KG+" lbs";
						}
						diff_weight.setText(diff);




					}else{
						// Kilogram path: the record's values are shown as stored, with weight, fat
						// and muscle formatted to one decimal.
						weight_value.setText(String.format("%.1f", Double.parseDouble(bean.getWeight()))+"kg");
						actual_weight.setText("ACTUAL WEIGHT    =   "+bean.getWeight()+" Kg");
						act_weight = bean.getWeight();
						weight_eval.setText(getEvaluation("weight_" + bean.getWeightassess()));
						fat_value.setText(String.format("%.1f", Double.parseDouble(bean.getFatpcnt()))+"%");
						fat_eval.setText(getEvaluation("fat_" + bean.getFatassess()));
						muscle_value.setText(String.format("%.1f", Double.parseDouble(bean.getMusclepcnt()))+"%");
						muscle_eval.setText(getEvaluation("muscle_" + bean.getMuscleassess()));
						bmr_value.setText(bean.getBmr());
						bmr_eval.setText(getEvaluation("bmr_" + bean.getBmrassess()));
						ideal = Double.parseDouble(bean.getIdealweight());
						wtarget = Double.parseDouble(bean.getWeighttarget());
						// Rounds to two decimals by scaling by 100: 65.437 becomes 6543.7, rounds
						// to 6544 and then to 65.44.
						ro_ideal = Math.round(ideal * 100D) / 100D;
						ideal_weight.setText("IDEAL WEIGHT          =   "+ro_ideal+" Kg");
						// Same sign rule as the pound path without conversion: "-3.456" shows
						// "NEED TO REDUCE = 3.46 Kg".
						if(bean.getWeighttarget().contains("-")){
							wtarget = Double.parseDouble(bean.getWeighttarget().replace("-", ""));
							ro_wtarget =Math.round(wtarget * 100D)/100D;
							diff =  "NEED TO REDUCE     =   "+ro_wtarget+" Kg";
						}else{
							wtarget = Double.parseDouble(bean.getWeighttarget().replace("+", ""));
							ro_wtarget =Math.round(wtarget * 100D)/100D;
							diff =  "NEED TO INCREASE     =   "+ro_wtarget+" Kg";
						}
						diff_weight.setText(diff);
					}
				}
			}
			// Must run before either chart is set up. It assigns xvalues, xxvalues and the value
			// arrays that addEmptyData, addDataSet and their fat/muscle counterparts read, and
			// those would fail on null arrays.
			fetchScaleDetails();

			mChart = (LineChart) findViewById(R.id.chart1);
			mChart.setOnChartValueSelectedListener(this);

			mChart.setDrawYValues(false);
			mChart.setDrawGridBackground(false);
			mChart.setDrawVerticalGrid(false);
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
			// The unit suffix follows the same preference as the labels, so the axis unit matches
			// the converted values in addDataSet.
			String weightType = sharedPref.getString("weightType", "1");
			if(weightType.equalsIgnoreCase("2")){
				mChart.setUnit(" lbs");
			}else{
				mChart.setUnit(" Kg");
			}
			
			mChart.setDrawUnitsInChart(true);

			// The y axis is not forced to start at zero, so a narrow weight range fills the chart
			// height instead of being squeezed near the top.
			mChart.setStartAtZero(false);
			mChart.setDrawYValues(false);
			mChart.setDrawBorder(false);
			mChart.setDescription("Weight");
			mChart.setGridColor(Color.WHITE);
			mChart.setGridWidth(1.25f);
			mChart.setTouchEnabled(true);

			// enable dragging (moving the chart if it's bigger than the touch area)
			mChart.setDragEnabled(true);

			// enable scaling
			mChart.setScaleEnabled(true);

			mChart.setPinchZoom(false);

			YLabels y = mChart.getYLabels();
			y.setTextColor(Color.WHITE);
			y.setLabelCount(4);
			
			XLabels x = mChart.getXLabels();
			x.setTextColor(Color.WHITE);

			// Marker view drawn at a touched point when a value is highlighted.
			MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
			mChart.setMarkerView(mv);

			mChart.setHighlightIndicatorEnabled(false);

			mChart.animateX(2500);
			// Order matters here. addEmptyData installs a LineData that holds only the x labels,
			// and addDataSet proceeds only when getData() is non-null, then replaces that data
			// with the full sets.
			addEmptyData();
			mChart.invalidate();
			addDataSet();
			
			
			
			// Second chart, set up like the weight chart but with no unit suffix, because its
			// values are percentages.
			fmChart = (LineChart) findViewById(R.id.chart2);
			fmChart.setOnChartValueSelectedListener(this);

			fmChart.setDrawYValues(false);
			fmChart.setDrawGridBackground(false);
			fmChart.setDrawVerticalGrid(false);
			fmChart.setStartAtZero(false);
			fmChart.setDrawYValues(false);
			fmChart.setDrawBorder(false);
			fmChart.setDescription("Fat% and Muscle%");
			fmChart.setGridColor(Color.WHITE);
			fmChart.setGridWidth(1.25f);
			fmChart.setTouchEnabled(true);

			// enable dragging (moving the chart if it's bigger than the touch area)
			fmChart.setDragEnabled(true);

			// enable scaling
			fmChart.setScaleEnabled(true);

			fmChart.setPinchZoom(false);

			YLabels yy = fmChart.getYLabels();
			yy.setTextColor(Color.WHITE);
			yy.setLabelCount(5);
			XLabels xx = fmChart.getXLabels();
			xx.setTextColor(Color.WHITE);
			MyMarkerView mvv = new MyMarkerView(this, R.layout.custom_marker_view);
			fmChart.setMarkerView(mvv);

			fmChart.animateX(2500);
			// Same two-step setup as the weight chart: labels first, so that addfmDataSet finds
			// non-null data.
			addEmptyfmData();
			fmChart.invalidate();
			
			addfmDataSet();

			// Legends are styled after the data sets exist, since each set's label becomes a
			// legend entry.
			Legend legend = mChart.getLegend();
			legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
			legend.setForm(Legend.LegendForm.SQUARE);
			legend.setTextSize(13);
			
			Legend fmLegend = fmChart.getLegend();
			fmLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
			fmLegend.setForm(Legend.LegendForm.SQUARE);
			fmLegend.setTextSize(13);


		}

		/**
		 * Maps a key built as metric name, underscore and assessment code to display text,
		 * ignoring case: "weight_2" gives "NORMAL" and "fat_1" gives "Lower than usual". Any
		 * unknown key, such as a code with no matching entry, gives an empty string, so the
		 * evaluation label is blanked instead of failing.
		 */
		public String getEvaluation(String eval){
			String result = "";
			if(eval.equalsIgnoreCase("weight_1")){
				result = "Need to improve";
			}else if(eval.equalsIgnoreCase("weight_2")){
				result = "NORMAL";
			}else if(eval.equalsIgnoreCase("weight_3")){
				result = "Need to reduce";
			}else if(eval.equalsIgnoreCase("weight_4")){
				result = "Need to reduce";
			}else if(eval.equalsIgnoreCase("fat_1")){
				result = "Lower than usual";
			}else if(eval.equalsIgnoreCase("fat_2")){
				result = "NORMAL";
			}else if(eval.equalsIgnoreCase("fat_3")){
				result = "Need to reduce";
			}else if(eval.equalsIgnoreCase("fat_4")){
				result = "Need to reduce";
			}else if(eval.equalsIgnoreCase("lbm_1")){
				result = "High";
			}else if(eval.equalsIgnoreCase("lbm_2")){
				result = "Normal";
			}else if(eval.equalsIgnoreCase("lbm_3")){
				result = "Low";
			}else if(eval.equalsIgnoreCase("lbm_4")){
				result = "Lower";
			}else if(eval.equalsIgnoreCase("water_1")){
				result = "Low";
			}else if(eval.equalsIgnoreCase("water_2")){
				result = "Normal";
			}else if(eval.equalsIgnoreCase("water_3")){
				result = "High";
			}else if(eval.equalsIgnoreCase("muscle_1")){
				result = "Need to improve";
			}else if(eval.equalsIgnoreCase("muscle_2")){
				result = "Normal";
			}else if(eval.equalsIgnoreCase("muscle_3")){
				result = "Higher than usual";
			}else if(eval.equalsIgnoreCase("muscle_4")){
				result = "Higher than usual";
			}else if(eval.equalsIgnoreCase("protein_1")){
				result = "Lack";
			}else if(eval.equalsIgnoreCase("protein_2")){
				result = "Normal";
			}else if(eval.equalsIgnoreCase("bone_1")){
				result = "Normal";
			}else if(eval.equalsIgnoreCase("bone_2")){
				result = "Osteopenia";
			}	else if(eval.equalsIgnoreCase("bone_3")){
				result = "Osteoporosis";
			}else if(eval.equalsIgnoreCase("type_1")){
				result = "Marasmus";
			}else if(eval.equalsIgnoreCase("type_2")){
				result = "Normal";
			}else if(eval.equalsIgnoreCase("type_3")){
				result = "Recessive obesity";
			}else if(eval.equalsIgnoreCase("type_4")){
				result = "Dominant obesity";
			}else if(eval.equalsIgnoreCase("type_5")){
				result = "Muscle obesity";
			}else if(eval.equalsIgnoreCase("wh_1")){
				result = "Need to improve";
			}else if(eval.equalsIgnoreCase("wh_2")){
				result = "High";
			}else if(eval.equalsIgnoreCase("wh_3")){
				result = "Too High";
			}else if(eval.equalsIgnoreCase("vfa_1")){
				result = "Normal";
			}else if(eval.equalsIgnoreCase("vfa_2")){
				result = "High";
			}else if(eval.equalsIgnoreCase("vfa_3")){
				result = "Too High";
			}else if(eval.equalsIgnoreCase("bmr_1")){
				result = "Low";
			}else if(eval.equalsIgnoreCase("bmr_2")){
				result = "Normal";
			}else if(eval.equalsIgnoreCase("bmr_3")){
				result = "High";
			}else if(eval.equalsIgnoreCase("body_age_1")){
				result = "Younger";
			}else if(eval.equalsIgnoreCase("body_age_2")){
				result = "Normal";
			}else if(eval.equalsIgnoreCase("body_age_3")){
				result = "Old";
			}
			return result;
		}
		/**
		 * Builds two sets over the same month indices: the monthly weight and a flat line at
		 * ro_ideal. It returns without changes when the chart has no data yet, which is why
		 * addEmptyData runs first.
		 */
		private void addDataSet() {

			LineData data = mChart.getData();
			ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

			if (data != null) {
				ArrayList<Entry> yVals = new ArrayList<Entry>();
				ArrayList<Entry> zVals = new ArrayList<Entry>();
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
				String weightType = sharedPref.getString("weightType", "1");
				if(weightType.equalsIgnoreCase("2")){
					for (int i = 0; i < yvalues.length; i++) {
						// Pound path rounds the kilogram value to a whole number before
						// converting: 70.5 rounds to 71 and is plotted as about 156.2.
						yVals.add(new Entry((float)( Math.round(Float.parseFloat(""+yvalues[i]))*LBS_PER_KG), i));
					}
				}
				else{
					for (int i = 0; i < yvalues.length; i++) {
						// Kilogram path plots whole numbers, so 70.4 is drawn as 70 even though
						// the summary kept one decimal.
						yVals.add(new Entry(Math.round(Float.parseFloat(""+yvalues[i])), i));
					}
				}
				// One point per month, all at ro_ideal, which is already in the display unit, so
				// the ideal line spans the same x range as the weight line.
				for (int i = 0; i < yvalues.length; i++) {
					zVals.add(new Entry((float)ro_ideal, i));
				}

				LineDataSet set = new LineDataSet(yVals, "Average Monthly Weight");
				set.setLineWidth(3f);
				set.setCircleSize(5f);
				set.setHighLightColor(Color.rgb(244, 117, 117));
				LineDataSet set1 = new LineDataSet(zVals, "Ideal Weight");
				set1.setLineWidth(3f);
				set1.setCircleSize(0f);
				set1.setCircleColor(Color.rgb(255,0,0));
				set1.setColor(Color.rgb(255,0,0));
				set1.setHighLightColor(Color.rgb(255,0,0));
				dataSets.add(set); 
				dataSets.add(set1); 
				// Entry x indices refer to positions in xvalues, so month label i sits under the
				// i-th weight point.
				LineData datas = new LineData(xvalues, dataSets);
				mChart.setData(datas);

				mChart.notifyDataSetChanged();

				// let the chart know it's data has changed
				mChart.invalidate();
			}
		}
		
		
		/**
		 * Builds the fat and muscle sets from yyvalues and zzvalues with the month labels in
		 * xxvalues; like addDataSet, it does nothing unless addEmptyfmData has already set data.
		 */
		private void addfmDataSet() {

			LineData fmdata = fmChart.getData();
			ArrayList<LineDataSet> fmdataSets = new ArrayList<LineDataSet>();

			if (fmdata != null) {
				int i = fmdata.getDataSetCount() + 1;

				ArrayList<Entry> yyVals = new ArrayList<Entry>();
				ArrayList<Entry> zzVals = new ArrayList<Entry>();

				// Values are plotted at the one decimal kept by calculateTotalScaleSummary, going
				// through their string form into float without further rounding.
				for (i = 0; i < yyvalues.length; i++) {
					yyVals.add(new Entry(Float.parseFloat(""+yyvalues[i]), i));
				}

				for (i = 0; i < zzvalues.length; i++) {
					zzVals.add(new Entry(Float.parseFloat(""+zzvalues[i]), i));
				}

				LineDataSet fset = new LineDataSet(yyVals, "Average Body Fat % ");
				 fset.setLineWidth(3f);
				 fset.setCircleSize(5f);
				 fset.setCircleColor(Color.rgb(255,255,255)); 
				 fset.setDrawFilled(true);
				 fset.setDrawCircles(true);
				 fset.setColor(Color.rgb(255,255,255));
				 fmChart.invalidate();
			
				 LineDataSet mset = new LineDataSet(zzVals, "Average Body Muscle % ");
				 mset.setLineWidth(3f);
				 mset.setCircleSize(5f);
				 mset.setCircleColor(Color.rgb(51,51,153)); 
				 mset.setDrawFilled(true);
				 mset.setDrawCircles(true);
				 mset.setColor(Color.rgb(51,51,153));
				 fmChart.invalidate();
				 
				  fmdataSets.add(fset);
				  fmdataSets.add(mset);
				  
				  
				  LineData fmdatas = new LineData(xxvalues, fmdataSets);
					fmChart.setData(fmdatas);

					fmChart.notifyDataSetChanged();

					// let the chart know it's data has changed
					fmChart.invalidate();

			} 
			
		}
		
		
		
		
		/**
		 * Gives the weight chart a LineData with x labels only, one per summary row; with no rows
		 * the label array is empty.
		 */
		private void addEmptyData() {

			String[] xVals = new String[xvalues.length];
			for (int i = 0; i < xvalues.length; i++) {
				// The index wraps every twelve rows: with 14 rows, label 12 repeats label 0 and
				// label 13 repeats label 1.
				xVals[i] = "" + xvalues[i%12];
			}
			LineData data = new LineData(xVals);
			mChart.setData(data);
			mChart.invalidate();
		}
		
		/**
		 * Same label-only setup for the fat/muscle chart, using xxvalues with the same twelve-row
		 * wrap.
		 */
		private void addEmptyfmData() {

			String[] xxVals = new String[xxvalues.length];
			for (int i = 0; i < xxvalues.length; i++) {
				xxVals[i] = "" + xxvalues[i%12];
			}
			LineData fdata = new LineData(xxVals);
			fmChart.setData(fdata);
			fmChart.invalidate();
		}

		/**
		 * Selection callbacks required by the listener interface; touching or clearing a point
		 * changes nothing beyond the chart's own highlight.
		 */
		@Override
		public void onValueSelected(Entry e, int dataSetIndex) {

		}

		@Override
		public void onNothingSelected() {

		}

		/**
		 * With a connection, starts the summary task for the user; without one, shows a toast. In
		 * both cases it then reads the local summary right away, so the charts use the rows stored
		 * at that moment.
		 */
		private void fetchScaleDetails() {
			if (CheckConnection.isConnection(this)) {
				EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(this);
				new ScaleSummaryAsync(this,preferences.getUserId()).execute();
			} else {
				new Helper().showNoInternetToast(ScaleMainActivity.this);
			}
			getAllScaleSummaryDetails();

		}

		/**
		 * Appends to the list, which starts empty in onCreate; with no database helper it stays
		 * empty and the arrays come out empty.
		 */
		private void getAllScaleSummaryDetails() {
			if (Constants.databaseHelper != null) {
				mTotalScaleSummaryList
				.addAll(Constants.databaseHelper
						.getScaleSummary(preferences.getUserId()));
			}
			calculateTotalScaleSummary();
		}

		/**
		 * Sizes every array to the row count and fills them in list order. An empty or null list
		 * gives zero-length arrays, so the chart methods still run and plot nothing.
		 */
		private void calculateTotalScaleSummary() {
			
			if (mTotalScaleSummaryList != null && mTotalScaleSummaryList.isEmpty() != true) {
				int i=0;
			int size = mTotalScaleSummaryList.size();
			xvalues = new String[size];
			xxvalues = new String[size];
			yvalues = new Double[size];
			zvalues = new Double[size];
			yyvalues = new Double[size];
			zzvalues = new Double[size];
			for(ScaleSummaryBeans scaleSummaryBeans : mTotalScaleSummaryList){
				// Takes the first three characters of the month text, e.g. "January" becomes
				// "Jan"; a shorter month string throws StringIndexOutOfBoundsException.
				xvalues[i] = scaleSummaryBeans.getMonth().substring(0, 3);
				xxvalues[i] = scaleSummaryBeans.getMonth().substring(0, 3);
				 
				// Rounds to one decimal by formatting (with a point, in any locale) and parsing back,
				// e.g. 70.46 becomes "70.5" and then 70.5.
				yvalues[i] =  Double.parseDouble(String.format(Locale.US, "%.1f",Double.valueOf(scaleSummaryBeans.getWeight())));
				// Fat and muscle are rounded to one decimal the same way as weight, e.g. 23.46
				// becomes 23.5.
				yyvalues[i] =  Double.parseDouble(String.format(Locale.US, "%.1f",Double.valueOf(scaleSummaryBeans.getFat())));
				zzvalues[i] =  Double.parseDouble(String.format(Locale.US, "%.1f",Double.valueOf(scaleSummaryBeans.getMuscle())));
			
				i++;
			}
			
			
			}else{
				xvalues = new String[]{};
				xxvalues = new String[]{};
				yvalues = new Double[]{};
				zvalues = new Double[]{};
				yyvalues = new Double[]{};
				zzvalues = new Double[]{};
			}
			
		}

		
		

	}
