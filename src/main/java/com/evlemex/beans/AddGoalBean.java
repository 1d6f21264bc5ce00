package com.evlemex.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's daily goals, one row per user: uid is unique, so storing a goal again updates the
 * row (DatabaseHelper.addGoal). distance is in metres.
 */
@DatabaseTable
public class AddGoalBean {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(unique = true)
	private int uid;
	@DatabaseField
	private String steps;
	@DatabaseField
	private String calories;
	@DatabaseField
	private long distance;
	@DatabaseField
	private String weight;
	@DatabaseField
	private String water;

	public AddGoalBean() {
	}

	public AddGoalBean(int uid, String steps, String calories, long distance, String weight,
			String water) {
		this.uid = uid;
		this.steps = steps;
		this.calories = calories;
		this.distance = distance;
		this.weight = weight;
		this.water = water;
	}

	public int getUid() { return uid; }
	public String getSteps() { return steps; }
	public String getCalories() { return calories; }
	public long getDistance() { return distance; }
	public String getWeight() { return weight; }
	public String getWater() { return water; }
}
