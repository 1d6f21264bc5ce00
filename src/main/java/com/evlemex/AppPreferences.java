/*
 * Shows a settings screen whose entries are loaded from the settingspreference XML resource.
 */
package com.evlemex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class AppPreferences extends PreferenceActivity{
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.settingspreference);
	    }

	
}
