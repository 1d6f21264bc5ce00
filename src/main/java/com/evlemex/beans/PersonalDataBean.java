package com.evlemex.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's body data, one row per user: uid is unique, so storing it again updates the row
 * (DatabaseHelper.setPersonalData). gender "0" is male, "1" female; height in cm, weight in kg,
 * steplen in cm, bodyfat in percent, bDate as yyyy-MM-dd.
 */
@DatabaseTable
public class PersonalDataBean {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(unique = true)
	private int uid;
	@DatabaseField
	private String gender;
	@DatabaseField
	private String height;
	@DatabaseField
	private String weight;
	@DatabaseField
	private String steplen;
	@DatabaseField
	private double bodyfat;
	@DatabaseField
	private String bDate;

	public PersonalDataBean() {
	}

	public PersonalDataBean(int uid, String gender, String height, String weight, String steplen,
			double bodyfat, String bDate) {
		this.uid = uid;
		this.gender = gender;
		this.height = height;
		this.weight = weight;
		this.steplen = steplen;
		this.bodyfat = bodyfat;
		this.bDate = bDate;
	}

	public int getUid() { return uid; }
	public String getGender() { return gender; }
	public String getHeight() { return height; }
	public String getWeight() { return weight; }
	public String getSteplen() { return steplen; }
	public double getBodyfat() { return bodyfat; }
	public String getbDate() { return bDate; }
}
