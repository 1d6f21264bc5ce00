package com.evlemex.hrm;

import android.app.Activity;

/**
 * Heart-rate device screen; GoalFragment only keeps a reference of this type.
 */
public class DeviceControlActivity extends Activity {
}
