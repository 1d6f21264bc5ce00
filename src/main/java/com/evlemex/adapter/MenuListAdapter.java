/*
 * Builds menu rows for a list view, each pairing a label from the string array with an icon
 * resource id from the list at the same position. getView inflates a row only when no recycled
 * view is passed in. It then keeps the row's text and image views in a ViewHolder set as the row's
 * tag, so a recycled row skips the lookups. Every call rebinds both views for its position.
 */
package com.evlemex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlemex.HomeActivity;
import com.evlemex.R;

import java.util.List;

public class MenuListAdapter extends BaseAdapter{

	private static class ViewHolder {
		public TextView item_txt;
		public ImageView image;
	}
	private String mList[];
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Integer> mIconids;
	/**
	 * The context must be a HomeActivity, because the inflater is taken from it. The icon list
	 * needs at least as many entries as the label array, because getCount counts only the array
	 * and getView reads the icon at each position.
	 */
	public MenuListAdapter(Context origContext,String[] list,List<Integer> mIds) {
		mIconids=mIds;
		mList =list;
		mContext=origContext;
		mInflater=((HomeActivity)origContext).getLayoutInflater();
	}
	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public String getItem(int position) {
		
		return mList[position];
		
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		 if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menu_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.item_txt = (TextView) convertView.findViewById(R.id.menu_item_tv);
				holder.image = (ImageView) convertView.findViewById(R.id.menu_item_iv);
				// The typeface is loaded from assets once for each newly inflated row, and
				// recycled rows keep theirs.
				Typeface typeface2 = Typeface.createFromAsset(mContext.getAssets(),
						"fonts/futralt_bt.ttf");
				holder.item_txt.setTypeface(typeface2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		 	holder.image.setImageResource(mIconids.get(position));
			holder.item_txt.setText(mList[position]);
		return convertView;
	}

}
