/*
 * Binds a list of LeaderBoardBean to leader_row views, one row per entry. A ViewHolder stored in
 * each row's tag holds the looked-up views, so the font is loaded and set only when a row is first
 * inflated. On every bind the picture is reset to the default icon, and the row's URL is then
 * passed to a single ImageLoader that the adapter shares across all rows.
 */
package com.evlemex.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlemex.R;
import com.evlemex.beans.LeaderBoardBean;
import com.evlemex.circularimageview.CircularImageView;
import com.evlemex.image.downloader.ImageLoader;

import java.util.ArrayList;

/**
 * Leaderboard rows: position, picture, user name and steps of each entry.
 */
public class LeaderAdapter extends BaseAdapter {

	/**
	 * Cached in the row's tag so that a recycled row skips findViewById and the font setup.
	 */
	private static class ViewHolder {
		public TextView position;
		public CircularImageView picture;
		public TextView name;
		public TextView steps;
	}

	private ArrayList<LeaderBoardBean> mList;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public LeaderAdapter(Activity activity, ArrayList<LeaderBoardBean> list) {
		mActivity = activity;
		mList = list;
		mInflater = activity.getLayoutInflater();
		// One loader per adapter, shared by every row it binds.
		mImageLoader = new ImageLoader(activity);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LeaderBoardBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.leader_row, parent, false);
			holder = new ViewHolder();
			holder.position = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.picture = (CircularImageView) convertView.findViewById(R.id.iv_prfile_pic);
			holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.steps = (TextView) convertView.findViewById(R.id.tv_steps);
			// The font is read from assets only for newly inflated rows, not on every bind.
			Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(),
					"fonts/futralt_bt.ttf");
			holder.position.setTypeface(typeface);
			holder.name.setTypeface(typeface);
			holder.steps.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LeaderBoardBean bean = mList.get(position);
		// All bean values are already strings, so they are set as text directly, and a null value
		// shows as empty text.
		holder.position.setText(bean.getPosition());
		holder.name.setText(bean.getUserName());
		holder.steps.setText(bean.getSteps());
		// A recycled row must not keep the previous user's picture.
		holder.picture.setImageResource(R.drawable.profile_icon);
		// When the URL is null, the row keeps the default icon set just above.
		if (bean.getUserAvatarURL() != null) {
			mImageLoader.DisplayImage(bean.getUserAvatarURL(), holder.picture, 0);
		}
		return convertView;
	}
}
