/*
 * A persisted user profile in which every field except the two integer keys is kept as text
 * exactly as set, including the birth date, zip, street number and step length. Nothing here
 * parses or checks formats, so a value such as the step length has to be converted by whoever
 * reads it. The bean is filled only through its setters, because its only constructor is empty.
 */
package com.evlemex.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The user's profile as the server sends it, one row per user: userId is unique, so storing a
 * new bean for a stored user updates that row (DatabaseHelper.setProfile). userGender "0" is male.
 */
@DatabaseTable
public class ProfileBean {

	/**
	 * Internal row key generated by the database, and never set by the code.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * A unique index, so inserting a second row with the same userId fails at the database instead
	 * of adding a duplicate.
	 */
	@DatabaseField(unique = true)
	private int userId;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String userAvatarURL;
	@DatabaseField
	private String userCity;
	@DatabaseField
	private String userFirstname;
	@DatabaseField
	private String userLastname;
	/**
	 * Stored as given, with no date format enforced here.
	 */
	@DatabaseField
	private String userBirthdate;
	@DatabaseField
	private String userGender;
	@DatabaseField
	private String userZip;
	@DatabaseField
	private String userStreet;
	@DatabaseField
	private String userStreetNum;
	/**
	 * Kept as text, unlike the numeric ids, so it must be parsed before any calculation.
	 */
	@DatabaseField
	private String stepLength;
	@DatabaseField
	private String userCountry;
	@DatabaseField
	private String userMail;

	/**
	 * ORMLite needs this no-argument constructor to build the beans it reads back from the table.
	 */
	public ProfileBean() {
	}

	/**
	 * The setters are the only way fields get values besides database loading.
	 */
	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUserAvatarURL() { return userAvatarURL; }
	public void setUserAvatarURL(String userAvatarURL) { this.userAvatarURL = userAvatarURL; }
	public String getUserCity() { return userCity; }
	public void setUserCity(String userCity) { this.userCity = userCity; }
	public String getUserFirstname() { return userFirstname; }
	public void setUserFirstname(String userFirstname) { this.userFirstname = userFirstname; }
	public String getUserLastname() { return userLastname; }
	public void setUserLastname(String userLastname) { this.userLastname = userLastname; }
	public String getUserBirthdate() { return userBirthdate; }
	public void setUserBirthdate(String userBirthdate) { this.userBirthdate = userBirthdate; }
	public String getUserGender() { return userGender; }
	public void setUserGender(String userGender) { this.userGender = userGender; }
	public String getUserZip() { return userZip; }
	public void setUserZip(String userZip) { this.userZip = userZip; }
	public String getUserStreet() { return userStreet; }
	public void setUserStreet(String userStreet) { this.userStreet = userStreet; }
	public String getUserStreetNum() { return userStreetNum; }
	public void setUserStreetNum(String userStreetNum) { this.userStreetNum = userStreetNum; }
	public String getStepLength() { return stepLength; }
	public void setStepLength(String stepLength) { this.stepLength = stepLength; }
	public String getUserCountry() { return userCountry; }
	public void setUserCountry(String userCountry) { this.userCountry = userCountry; }
	public String getUserMail() { return userMail; }
	public void setUserMail(String userMail) { this.userMail = userMail; }
}
