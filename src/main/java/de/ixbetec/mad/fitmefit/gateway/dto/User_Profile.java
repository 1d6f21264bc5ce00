/*
 * Holds a byte-sized profile whose constructor zeros every value and sets enable to true.
 */
package de.ixbetec.mad.fitmefit.gateway.dto;

public class User_Profile {
	public byte height;
	public byte gender;
	public byte age;
	public byte activityIdx;
	public boolean enable;
	
	public User_Profile(){
		height = 0;
		gender = 0;
		age = 0;
		activityIdx = 0;
		enable = true;
	}
}
