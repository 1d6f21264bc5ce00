package com.evlemex;

import android.support.v4.app.FragmentActivity;

import com.viewpagerindicator.PageIndicator;

/**
 * Base of the paged screens: holds the page indicator that the subclass creates and listens to.
 */
public class BaseSampleActivity extends FragmentActivity {

	protected PageIndicator mIndicator;

}
