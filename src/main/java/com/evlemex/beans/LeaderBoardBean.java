/*
 * Holds the five string values of one leaderboard row: rank, user id, name, avatar URL and steps.
 * LeaderAdapter shows them as text without converting them.
 */
package com.evlemex.beans;

/**
 * One row of the steps leaderboard, as the server sends it (not stored).
 */
public class LeaderBoardBean {

	private String position;
	private String userID;
	private String userName;
	private String userAvatarURL;
	private String steps;

	public String getPosition() { return position; }
	public void setPosition(String position) { this.position = position; }
	public String getUserID() { return userID; }
	public void setUserID(String userID) { this.userID = userID; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	/**
	 * May be null, in which case LeaderAdapter leaves the row with its default icon.
	 */
	public String getUserAvatarURL() { return userAvatarURL; }
	public void setUserAvatarURL(String userAvatarURL) { this.userAvatarURL = userAvatarURL; }
	public String getSteps() { return steps; }
	public void setSteps(String steps) { this.steps = steps; }
}
