// Stand-in for the Facebook Android SDK 3.x model.GraphUser (not served here).
package com.facebook.model;

import org.json.JSONObject;

public interface GraphUser {
	JSONObject getInnerJSONObject();
}
