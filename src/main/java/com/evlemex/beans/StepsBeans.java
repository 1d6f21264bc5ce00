package com.evlemex.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One pedometer step record. timestamp is in epoch seconds and unique, so storing a record again
 * fails the insert and DatabaseHelper.setSteps updates the stored row instead. date is the local
 * day of the timestamp, the column getStepsGroupBy groups by.
 */
@DatabaseTable
public class StepsBeans implements Comparable<StepsBeans> {

	@DatabaseField(generatedId = true)
	private int gid;
	@DatabaseField
	private int steps;
	@DatabaseField
	private int userId;
	@DatabaseField(unique = true)
	private long timestamp;
	// false until the record is uploaded
	@DatabaseField
	private boolean status;
	@DatabaseField
	private String date;

	public StepsBeans() {
	}

	public StepsBeans(int steps, int userId, long timestamp, boolean status) {
		this.steps = steps;
		this.userId = userId;
		this.timestamp = timestamp;
		this.status = status;
		this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timestamp * 1000));
	}

	public int getGid() { return gid; }
	public void setGid(int gid) { this.gid = gid; }
	public int getSteps() { return steps; }
	public long getTimestamp() { return timestamp; }

	/** Newest first, so a sorted list ends with the oldest record. */
	@Override
	public int compareTo(StepsBeans another) {
		return Long.valueOf(another.timestamp).compareTo(timestamp);
	}
}
