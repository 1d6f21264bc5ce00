/*
 * Adapts a list of Leaderboard items to simple_list_item_1 rows, showing each item as
 * String.valueOf text.
 */
package com.evlemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlemex.beans.Leaderboard;

import java.util.List;

/**
 * Plain one-line list of leaderboard items.
 */
public class CustomListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Leaderboard> mItems;

	public CustomListAdapter(Context context, List<Leaderboard> items) {
		mInflater = LayoutInflater.from(context);
		// The list is kept as given, so later changes to it show after notifyDataSetChanged.
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Leaderboard getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated only when none is recycled, and the root of simple_list_item_1
			// is a TextView, which is what allows the cast when the text is set.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(mItems.get(position)));
		return convertView;
	}
}
