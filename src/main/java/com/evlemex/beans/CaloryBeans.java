package com.evlemex.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Calories of one pedometer record. timestamp is in epoch seconds and unique, so storing a record
 * again fails the insert and DatabaseHelper.setCalory updates the stored row instead.
 */
@DatabaseTable
public class CaloryBeans implements Comparable<CaloryBeans> {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(unique = true)
	private long timestamp;
	@DatabaseField
	private double calory;
	// false until the record is uploaded
	@DatabaseField
	private boolean status;
	@DatabaseField
	private int userid;

	public CaloryBeans() {
	}

	public CaloryBeans(long timestamp, double calory, boolean status, int userid) {
		this.timestamp = timestamp;
		this.calory = calory;
		this.status = status;
		this.userid = userid;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public double getCalory() { return calory; }
	public long getTimestamp() { return timestamp; }

	/** Newest first, like StepsBeans. */
	@Override
	public int compareTo(CaloryBeans another) {
		return Long.valueOf(another.timestamp).compareTo(timestamp);
	}
}
