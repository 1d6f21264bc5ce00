package com.evlemex.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One month of the scale summary from the server: the month's weight, fat and muscle, and the
 * time (milliseconds) the summary was fetched.
 */
@DatabaseTable
public class ScaleSummaryBeans {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String month;
	@DatabaseField
	private double weight;
	@DatabaseField
	private double fat;
	@DatabaseField
	private double muscle;
	@DatabaseField
	private long timestamp;
	@DatabaseField
	private int userid;

	public ScaleSummaryBeans() {
	}

	public ScaleSummaryBeans(String month, double weight, double fat, double muscle,
			long timestamp, int userid) {
		this.month = month;
		this.weight = weight;
		this.fat = fat;
		this.muscle = muscle;
		this.timestamp = timestamp;
		this.userid = userid;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getMonth() { return month; }
	public double getWeight() { return weight; }
	public double getFat() { return fat; }
	public double getMuscle() { return muscle; }
}
