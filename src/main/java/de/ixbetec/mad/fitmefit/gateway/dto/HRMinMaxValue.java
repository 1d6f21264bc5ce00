/*
 * Holds maximum, minimum and average heart rate values, with -1 in each marking "not set" until a
 * setter stores a value or reset restores the marker.
 */
package de.ixbetec.mad.fitmefit.gateway.dto;

/**
 * store min/max heart rate 
 */
public class HRMinMaxValue {
	int m_max = -1;
	int m_min = -1;
	int m_avg = -1;
	
	public int getM_max() {
		return m_max;
	}
	public void setM_max(int mMax) {
		m_max = mMax;
	}
	public int getM_min() {
		return m_min;
	}
	public void setM_min(int mMin) {
		m_min = mMin;
	}
	public int getM_avg() {
		return m_avg;
	}
	public void setM_avg(int mAvg) {
		m_avg = mAvg;
	}
	
	public void reset(){
		m_max = m_min = m_avg = -1;
	}
}
