/*
 * An unbound service that, once started, wakes every second on a Handler. On each wake it reads
 * the current user's latest scale record through the shared Constants.databaseHelper and the
 * activity counters from the app's shared preferences. It turns assessment codes into labels with
 * getEvaluation and broadcasts the values as string extras on an intent with action
 * "com.evlemex.MyService", limited to this package. Its state lives in fields, so values from an
 * earlier tick are sent again when a read is skipped. onStart (re)schedules the loop and onDestroy
 * cancels it.
 */
package com.evlemex;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.evlemex.beans.ScaleBean;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.preferences.EvlemexPreferences;

import java.util.Calendar;
import java.util.Locale;

public class MyService extends Service{
	/**
	 * Created when the service is constructed, so sendData runs on that thread's looper, and so
	 * does the database read inside it.
	 */
	private final Handler handler = new Handler();
	
	private String weight_value;
	private String weight_eval;
	private String age_value;
	private String age_eval;
	private String bmr_value;
	private String bmr_eval;
	private String hip_value;
	private String waist_value;
	private String lbm_value;
	private String lbm_eval;
	private String visceralfat_value;
	private String visceralfat_eval;
	private String protein_value;
	private String protein_eval;
	private String bone_value;
	private String bone_eval;
	private String muscle_value;
	private String muscle_eval;
	private String water_value;
	private String water_eval;
	private String fat_value;
	private String fat_eval;
	EvlemexPreferences preferences;
	private ScaleBean bean;
	private String physicalsize_value;
	private String physicalsize_eval;
	private String ideal_weight;
	private String diff_weight;
	private String actual_weight;
	String steps;
	/**
	 * Incremented on every tick and reset to zero by onStart.
	 */
	private int numIntent;
	String calories;
	String distance;
	private String bmi_value;
	private String hbm;
	/**
	 * Captured once when the service is constructed; if it is null then, the step, calorie,
	 * minute, distance and hbm values are never read.
	 */
	SharedPreferences prefs = EvlemexApplication.preferences;
	public int evlemexTarget;
	
	Double ideal = 0.0;
	Double wtarget = 0.0;
	double ro_ideal = 0.0;
	double ro_wtarget = 0.0;
	double fat_d = 0.0;
	double bmi_d = 0.0;
	String diff = "";
	String minutes = "";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
   
	/**
	 * Maps a category prefix plus an assessment code to a label, matching case-insensitively. For
	 * example, code "2" becomes "weight_2" and then "NORMAL". Callers always concatenate, so a
	 * null code becomes "weight_null", which matches nothing and returns "". Weight and fat labels
	 * are upper-case; the others are mixed case.
	 */
	public String getEvaluation(String eval)
	{
		String res = "";
		if(eval.equalsIgnoreCase("weight_1"))
		{
			res = "LOW";
		}
		else if(eval.equalsIgnoreCase("weight_2"))
		{
			res = "NORMAL";
		}
		else if(eval.equalsIgnoreCase("weight_3"))
		{
			res = "FAT";
		}
		else if(eval.equalsIgnoreCase("weight_4"))
		{
			res = "OVERWEIGHT";
		}			
		else if(eval.equalsIgnoreCase("fat_1"))
		{
			res = "LOW";
		}
		else if(eval.equalsIgnoreCase("fat_2"))
		{
			res = "NORMAL";
		}
		else if(eval.equalsIgnoreCase("fat_3"))
		{
			res = "FAT";
		}
		else if(eval.equalsIgnoreCase("fat_4"))
		{
			res = "OVERWEIGHT";
		}	
		
		else if(eval.equalsIgnoreCase("lbm_1"))
		{
			res = "High";
		}
		else if(eval.equalsIgnoreCase("lbm_2"))
		{
			res = "Normal";
		}
		else if(eval.equalsIgnoreCase("lbm_3"))
		{
			res = "Low";
		}
		else if(eval.equalsIgnoreCase("lbm_4"))
		{
			res = "Lower";
		}
		else if(eval.equalsIgnoreCase("water_1"))
		{
			res = "Low";
		}
		else if(eval.equalsIgnoreCase("water_2"))
		{
			res = "Normal";
		}
		else if(eval.equalsIgnoreCase("water_3"))
		{
			res = "High";
		}
		else if(eval.equalsIgnoreCase("muscle_1"))
		{
			res = "Low";
		}
		else if(eval.equalsIgnoreCase("muscle_2"))
		{
			res = "Normal";
		}
		else if(eval.equalsIgnoreCase("muscle_3"))
		{
			res = "High";
		}
		else if(eval.equalsIgnoreCase("muscle_4"))
		{
			res = "Higher";
		}
		else if(eval.equalsIgnoreCase("protein_1"))
		{
			res = "Lack";
		}
		else if(eval.equalsIgnoreCase("protein_2"))
		{
			res = "Normal";
		}
		else if(eval.equalsIgnoreCase("bone_1"))
		{
			res = "Normal";
		}
		else if(eval.equalsIgnoreCase("bone_2"))
		{
			res = "Osteopenia";
		}
		else if(eval.equalsIgnoreCase("bone_3"))
		{
			res = "Osteoporosis";
		}
		else if(eval.equalsIgnoreCase("type_1"))
		{
			res = "Marasmus";
		}
		else if(eval.equalsIgnoreCase("type_2"))
		{
			res = "Normal";
		}
		else if(eval.equalsIgnoreCase("type_3"))
		{
			res = "Recessive obesity";
		}
		else if(eval.equalsIgnoreCase("type_4"))
		{
			res = "Dominant obesity";
		}
		else if(eval.equalsIgnoreCase("type_5"))
		{
			res = "Muscle obesity";
		}
		else if(eval.equalsIgnoreCase("wh_1"))
		{
			res = "Normal";
		}
		else if(eval.equalsIgnoreCase("wh_2"))
		{
			res = "High";
		}
		else if(eval.equalsIgnoreCase("wh_3"))
		{
			res = "Too High";
		}
		else if(eval.equalsIgnoreCase("vfa_1"))
		{
			res = "Normal";
		}
		else if(eval.equalsIgnoreCase("vfa_2"))
		{
			res = "High";
		}
		else if(eval.equalsIgnoreCase("vfa_3"))
		{
			res = "Too High";
		}
		else if(eval.equalsIgnoreCase("bmr_1"))
		{
			res = "Low";
		}
		else if(eval.equalsIgnoreCase("bmr_2"))
		{
			res = "Normal";
		}
		else if(eval.equalsIgnoreCase("bmr_3"))
		{
			res = "High";
		}
		
		else if(eval.equalsIgnoreCase("body_age_1"))
		{
			res = "Younger";
		}
		else if(eval.equalsIgnoreCase("body_age_2"))
		{
			res = "Normal";
		}
		else if(eval.equalsIgnoreCase("body_age_3"))
		{
			res = "Old";
		}
		
		return res;
	}
		
	// Broadcasts the latest scale and activity values, then re-posts itself every second.
	private Runnable sendData = new Runnable() {
	    public void run() {
	    	// Only these four fields are cleared on each tick. The other value fields, and fat_d
	    	// and bmi_d, keep whatever the last successful read left.
	    	numIntent++;
	    	hip_value = "";
	    	waist_value = "";
	    	bmi_value = "";
	    	hbm = "";
	    	
	    	// With no shared helper (for example after LoginOptionActivity.onDestroy released it),
	    	// nothing is read, but the broadcast below still goes out.
	    	if(Constants.databaseHelper != null)
			{
				preferences = EvlemexPreferences.getEvlemexPreference(MyService.this);
				bean = Constants.databaseHelper.getScale(preferences.getUserId());
				if (bean != null) {
					
				
				weight_value = bean.getWeight();
				actual_weight = "ACTUAL WEIGHT    =   "+bean.getWeight()+" Kg";
				weight_eval = bean.getWeightassess();
				weight_eval =getEvaluation("weight_" + weight_eval);
				fat_value = bean.getFatpcnt();
				// Rounds to two decimals: "23.456" gives 2345.6, which Math.round makes 2346, and
				// 2346 / 100.00 is 23.46. A non-numeric value throws out of run() before the
				// re-post at the end, which stops the loop.
				fat_d = Math.round(Double.parseDouble(fat_value)*100.00)/100.00;
				fat_eval = bean.getFatassess();
				fat_eval = getEvaluation("fat_" + fat_eval);
				water_value = bean.getWater();
				water_eval = bean.getWaterassess();
				water_eval = getEvaluation("water_" + water_eval);
				muscle_value = bean.getMuscle();
				muscle_eval = bean.getMuscleassess();
				muscle_eval = getEvaluation("muscle_" + muscle_eval);
				protein_value = bean.getProtein();
				protein_eval = bean.getProteinassess();
				protein_eval = getEvaluation("protein_" + protein_eval);
				bone_value = bean.getBone();
				bone_eval = bean.getBoneassess();
				bone_eval = getEvaluation("bone_" + bone_eval);
				visceralfat_value = bean.getVfa();
				visceralfat_eval = bean.getVfaassess();
				visceralfat_eval = getEvaluation("vfa_" + visceralfat_eval);
				
				bmr_value = bean.getBmr();
				bmr_eval = bean.getBmrassess();
				bmr_eval = getEvaluation("bmr_" + bmr_eval);
				age_value = bean.getBodyage();
				age_eval = bean.getBodyageassess();
				age_eval = getEvaluation("body_age_" + age_eval);
				lbm_value = bean.getFfm();
				lbm_eval = bean.getFfmassess();
				lbm_eval = getEvaluation("lbm_" + lbm_eval);
				
				hip_value = bean.getHipline();
				
				waist_value = bean.getWaistline();
				
				bmi_value = bean.getBmi();
				bmi_d = Math.round(Double.parseDouble(bmi_value)*100.00)/100.00;
				
				// The raw weight target is parsed with its sign here; the branch below parses it
				// again without the sign.
				ideal = Double.parseDouble(bean.getIdealweight());
				
				wtarget = Double.parseDouble(bean.getWeighttarget());
													
				ro_ideal = Math.round(ideal*100.00)/100.00;
				ideal_weight = "IDEAL WEIGHT          =   " + ro_ideal +" Kg";
				
				// The sign picks the wording. "-3.5" gives "NEED TO REDUCE = 3.5 Kg", while "+2"
				// or an unsigned "0" fall into the increase branch.
				if(bean.getWeighttarget().contains("-"))
				{
					wtarget = Double.parseDouble(bean.getWeighttarget().replace("-", ""));
					ro_wtarget = Math.round(wtarget*100.00)/100.00;										
					diff = "NEED TO REDUCE     =   " + ro_wtarget +" Kg";
				}
				else
				{
					wtarget = Double.parseDouble(bean.getWeighttarget().replace("+", ""));
					ro_wtarget = Math.round(wtarget*100.00)/100.00;
					diff = "NEED TO INCREASE     =   " + ro_wtarget +" Kg";
				}
				diff_weight = diff;
				}
				if(prefs != null)
				{
					steps = prefs.getString("steps", "0");
					calories = prefs.getString("calories", "0");
					minutes = prefs.getString("minutes", "0");
					distance = prefs.getString("distance", "0");
					hbm = prefs.getString("hbm", "0");
					
					// Steps target over the last 30 days, in seconds
					Calendar c = Calendar.getInstance(Locale.getDefault());
					// The window spans 30 * 24 * 3600 = 2,592,000 seconds back from now, which
					// stays within int range before widening to long.
					long endtime = c.getTimeInMillis() / 1000;
					long starttime = endtime - 30 * 24 * 3600;
					evlemexTarget = new Helper().getTotalStepsTarget(preferences.getUserId(), starttime, endtime);
				}
			}
			// Built on every tick, even when nothing was read. Before the first successful read,
			// fields such as weight_value are null and fat_d and bmi_d send "0.0".
			Intent intent = new Intent();
			Bundle b = new Bundle();
			preferences = EvlemexPreferences.getEvlemexPreference(MyService.this);
			
		    b.putString("username", "Welcome " + preferences.getUsername() );
		    b.putString("userid", "" + preferences.getUserId());
			b.putString("weight", weight_value);
			b.putString("fat", fat_d+"");
			b.putString("water", water_value);
			b.putString("muscle", muscle_value);
			b.putString("protein", protein_value);
			b.putString("bone", bone_value);
			b.putString("age", age_value);
			b.putString("visceralfat", visceralfat_value);
			b.putString("bmr", bmr_value);
			b.putString("lbm", lbm_value);
			b.putString("steps", steps);
			b.putString("calories", calories);
			b.putString("distance", distance);
			b.putString("minutes", minutes);
			b.putString("stepstarget", evlemexTarget + "");
			b.putString("hip", hip_value+"");
			b.putString("waist", waist_value+"");
			b.putString("bmi", bmi_d+"");
			b.putString("hbm", hbm+"");			
			
			 Log.v("Tester HRM", hbm);
			
			// setPackage keeps the broadcast inside this app, and the stopped-packages flag lets
			// it reach receivers in a stopped app.
			intent.addFlags(Intent.FLAG_FROM_BACKGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setAction("com.evlemex.MyService");
			intent.setPackage(getPackageName());
			intent.putExtras(b);
			sendBroadcast(intent);
			// Removing before posting keeps at most one pending sendData, so a repeated onStart
			// cannot double the rate.
			handler.removeCallbacks(sendData);
		    handler.postDelayed(sendData, 1000);
	    }
	  };
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// A stopped service sends nothing more.
			handler.removeCallbacks(sendData);
		}

		@Override
		public void onStart(Intent intent, int startId) {
			// Each startService call restarts the count and the one-second schedule without
			// stacking a second loop.
			numIntent = 0;
			handler.removeCallbacks(sendData);
			handler.postDelayed(sendData, 1000);
		}
}
