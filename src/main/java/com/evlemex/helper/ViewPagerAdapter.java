/*
 * Pages are views that the subclass builds for each position. Each view is added to the pager when
 * created and removed when destroyed. The view itself serves as the page key, so isViewFromObject
 * is an identity check, and the subclass still supplies getCount.
 */
package com.evlemex.helper;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over ready-made views: the subclass hands out the view of each page.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

	public abstract View getView(int position, ViewPager pager);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position, (ViewPager) container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
