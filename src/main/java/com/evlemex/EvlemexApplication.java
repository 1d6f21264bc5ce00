package com.evlemex;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The application. preferences holds the day's values the goal screen publishes (steps,
 * calories, minutes, distance), which MyService broadcasts.
 */
public class EvlemexApplication extends Application {

	private static EvlemexApplication instance;
	public static SharedPreferences preferences;

	public static EvlemexApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// the file GoalFragment.MyPREFERENCES names
		preferences = getSharedPreferences("VRPrefs", MODE_PRIVATE);
	}
}
