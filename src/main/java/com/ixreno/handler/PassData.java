/*
 * Callbacks through which MainActivity reports a pedometer session's progress, step results, empty
 * reads and errors to its host.
 */
package com.ixreno.handler;

import java.util.List;

public interface PassData {

	void success(List<Integer> steps, List<Long> times, List<Double> mets, List<Double> calories, String serialNumber);
	
	void error(String error);
	
	void processing();
	
	void connected();
	
	void noSteps();
	
	void rssiValue(int rssi);
	
	void onFirstCall();
	
}
