/*
 * Holds a user's profile values and packs them into two fixed 8-byte frames, one laid out for a
 * weight scale and one for a pedometer using HMMConst bytes. Profile ids go out low byte first.
 * Every other value is cut to its field's bit width, so out-of-range values wrap instead of
 * failing.
 */
package de.ixbetec.mad.fitmefit.gateway.dto;

import de.ixbetec.mad.fitmefit.gateway.helper.HMMConst;

public class UserProfile {

	/**
	 * Default profileId until a constructor or setProfileId replaces it; encoded, it fills both id
	 * bytes with 0xFF.
	 */
	public static final int NO_PROFILE_ASSIGNED = 65535;

	public static final boolean GENDER_MALE = true;
	public static final boolean GENDER_FEMALE = false;
	private int profileId = NO_PROFILE_ASSIGNED;
	private boolean gender;
	private int age;
	private int userHeight;
	private boolean athleteSetting;
	private int activityLevel;
	private boolean defaultUser;
	private int userWeight;
	private int stepLength;
	
	public UserProfile() {
		super();
	}
	
	/**
	 * Leaves userWeight and stepLength at 0 and defaultUser false, so the pedometer frame sends
	 * zero weight and step length unless their setters are called.
	 */
	public UserProfile(int profileId, boolean gender, int age, int userHeight,
			boolean athleteSetting, int activityLevel) {
		super();
		this.profileId = profileId;
		this.gender = gender;
		this.age = age;
		this.userHeight = userHeight;
		this.athleteSetting = athleteSetting;
		this.activityLevel = activityLevel;
	}

	public int getProfileId() {
		return profileId;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public boolean isGender() {
		return gender;
	}

	public void setGender(boolean gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getUserHeight() {
		return userHeight;
	}

	public void setUserHeight(int userHeight) {
		this.userHeight = userHeight;
	}

	public boolean isAthleteSetting() {
		return athleteSetting;
	}

	public void setAthleteSetting(boolean athleteSetting) {
		this.athleteSetting = athleteSetting;
	}

	public int getActivityLevel() {
		return activityLevel;
	}

	public void setActivityLevel(int activityLevel) {
		this.activityLevel = activityLevel;
	}

	public boolean isDefaultUser() {
		return defaultUser;
	}

	public void setDefaultUser(boolean defaultUser) {
		this.defaultUser = defaultUser;
	}
	
	public byte[] encodeProfileForWeightScale(){
		// Layout: byte 0 fixed, bytes 1-2 profile id low byte first, bytes 3-4 fixed, byte 5 age
		// plus gender bit, byte 6 height, byte 7 activity level plus athlete bit.
		byte[] encodedProfile = new byte[8];
		encodedProfile[0] = 0x3a;
		encodedProfile[1] = (byte) (getProfileId() & 0xff);
		encodedProfile[2] = (byte) ((getProfileId() >> 8) & 0xff);
		encodedProfile[3] = 0x0;
		encodedProfile[4] = (byte) 0xff;
		// Age keeps only its low 7 bits so bit 7 can carry gender: a 30-year-old male gives 0x1E,
		// then 0x9E, while age 130 wraps to 2.
		encodedProfile[5] = (byte) (getAge() & 0x7f);
		if (isGender() == UserProfile.GENDER_MALE){
			encodedProfile[5] |= 0x80;
		}
		encodedProfile[6] = (byte) (getUserHeight() & 0xff);
		// Activity level keeps 3 bits, so 9 is sent as 1; bit 7 then carries the athlete flag.
		encodedProfile[7] = (byte) (getActivityLevel() & 0x7);
		if (isAthleteSetting()){
			encodedProfile[7] |= 0x80;
		}
		return encodedProfile;
	}
	
	public byte[] encodeProfileForHMMPedometer(){
		byte[] encodedProfile = new byte[8];
		encodedProfile[0] = HMMConst.PEDOMETER_HOST_TO_DEV_TRANSMISSION;
		encodedProfile[1] = HMMConst.PEDOMETER_SETTING_PAGE_129;
		encodedProfile[2] = (byte) (getUserWeight() & 0xff);
		encodedProfile[3] = (byte) (getStepLength() & 0xff);
		encodedProfile[4] = (byte) (getUserPedometerSettings() & 0xff);
		encodedProfile[5] = (byte) 255;
		// The profile id sits in the last two bytes here, low byte first, unlike bytes 1-2 of the
		// weight scale frame.
		encodedProfile[6] = (byte) (getProfileId() & 0xff);
		encodedProfile[7] = (byte) ((getProfileId() >> 8) & 0xff);
		return encodedProfile;
	}

	// no pedometer settings are encoded yet
	private int getUserPedometerSettings() {
		return 0;
	}

	public int getUserWeight() {
		return userWeight;
	}

	public void setUserWeight(int userWeight) {
		this.userWeight = userWeight;
	}

	public int getStepLength() {
		return stepLength;
	}

	public void setStepLength(int stepLength) {
		this.stepLength = stepLength;
	}

	/**
	 * Set Gender bit
	 * &gt;= 0x1 -> male
	 * otherwise -> female
	 * @param gender - bit
	 */
	public void setGender(int gender) {
		setGender( (gender >= 0x1 ? UserProfile.GENDER_MALE : UserProfile.GENDER_FEMALE) );
	}

	/**
	 * Any non-zero value, negative ones included, counts as athlete.
	 */
	public void setAthleteSetting(int athleteSetting) {
		setAthleteSetting(athleteSetting != 0x0);
	}
}
