/*
 * Shows the user's step leaderboard, with a header holding the user's name, picture, today's date,
 * today's steps, rank and rank change. Creating the view fills the header from preferences. When
 * online, it also starts LeaderboardAsync, which calls the leaderboard service off the main thread
 * using the stored session and user id. On a "0" result code, the parsed list goes to
 * setListAdapter. That method also reads today's steps and the global rank from the package-named
 * shared preferences and compares the rank with the one saved on the previous call. The progress
 * dialog is shown before the request and hidden when the request finishes or the fragment is
 * destroyed.
 */
package com.evlemex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.R;
import com.evlemex.adapter.CustomListAdapter;
import com.evlemex.adapter.LeaderAdapter;
import com.evlemex.beans.LeaderBoardBean;
import com.evlemex.beans.Leaderboard;
import com.evlemex.circularimageview.CircularImageView;
import com.evlemex.helper.CheckConnection;
import com.evlemex.image.downloader.ImageLoader;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class LeaderboardFragment extends Fragment {

	// Log tag
	private String TAG = LeaderboardFragment.class.getName();

	private ProgressDialog pDialog;
	private ListView listView;
	private CustomListAdapter adapter;
	private List<Leaderboard> leaderboardList = new ArrayList<Leaderboard>();

	private View view;

	public String user_rank_str = "";
	public String total_steps_str = "";

	private EvlemexPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in onCreate, so it is ready before onCreateView calls initViews.
		preferences = EvlemexPreferences.getEvlemexPreference(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.leaderboard, null);
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new CustomListAdapter(getActivity().getBaseContext(), leaderboardList);

		initViews();

		return view;
	}

	TextView txt_date;
	TextView headerNameTxt, headerStepsTxt, headerRnkTxt, changeTxt;

	@SuppressLint("SimpleDateFormat")
	private void initViews() {
		// Profile pic
		CircularImageView ciview = (CircularImageView) view.findViewById(R.id.iv_profilepic_profile);
		ImageView img = (ImageView) view.findViewById(R.id.img);

		// With no stored picture URL, both image views keep their layout images.
		String url = preferences.getEvlemexProfilePic();

		if (url != null) {
			// For showing user profile images
			ImageLoader imageLoader = new ImageLoader(getActivity());
			imageLoader.DisplayImage(url, ciview, 0);
			imageLoader.DisplayImage(url, img, 0);
		}

		// Date
		txt_date = (TextView) view.findViewById(R.id.txt_date);
		Calendar cal = Calendar.getInstance();
		// Formats the full month name and day of month in the default locale, with no year.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d");
		String date = sdf.format(cal.getTime());
		txt_date.setText(date);

		// Header User Name
		headerNameTxt = (TextView) view.findViewById(R.id.headerNameTxt);
		headerStepsTxt = (TextView) view.findViewById(R.id.headerStepsTxt);
		headerRnkTxt = (TextView) view.findViewById(R.id.headerRnkTxt);
		changeTxt = (TextView) view.findViewById(R.id.changeTxt);

		headerNameTxt.setText(preferences.getUsername());
		view.findViewById(R.id.rl_header).setVisibility(View.GONE);

		Typeface typefaceLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/futural.ttf");

		// Fetch the leaderboard details
		syncStepsLeaderboard();

	}

	LeaderAdapter leaderAdapter;

	/**
	 * Called from onPostExecute only while the fragment is added.
	 */
	public void setListAdapter(ArrayList<LeaderBoardBean> arr) {
		leaderAdapter = new LeaderAdapter(getActivity(), arr);
		listView.setAdapter(leaderAdapter);
		leaderAdapter.notifyDataSetChanged();

		final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		headerStepsTxt.setText(prefs.getString("today_steps", "0"));

		// The rank from the previous call is read before it is overwritten with the current global
		// rank, so the change shown is since the last load; both default to 0.
		int rank = prefs.getInt("rank", 0);
		int global_rank = prefs.getInt("global_rank", 0);
		prefs.edit().putInt("rank", global_rank).commit();

		headerRnkTxt.setText(prefs.getInt("global_rank", 0) + "");

		// A smaller number means moving up: a rank of 12 before and 9 now shows 3 in green, while
		// 9 before and 12 now shows 3 in red.
		if (rank > global_rank) {
			changeTxt.setText(rank - global_rank + "");
			changeTxt.setTextColor(Color.parseColor("#61ab00"));
		} else if (rank < global_rank) {
			changeTxt.setText(global_rank - rank + "");
			changeTxt.setTextColor(Color.parseColor("#be222d"));
		} else {
			// Equal ranks show 0 in the default text color.
			changeTxt.setText(rank - global_rank + "");
		}
	}

	public class LeaderboardAsync extends AsyncTask<String, Void, String> {

		private Context context;
		Activity activity;
		Jsonparser jsonparser;
		JSONObject jsonObject;
		LeaderboardFragment profile;

		/**
		 * syncStepsLeaderboard uses this constructor. The stored context is used for preferences
		 * and the toast; uid is not kept.
		 */
		public LeaderboardAsync(Context context, int uid) {
			super();
			this.context = context;

		}

		public LeaderboardAsync(Activity mactivity) {
			super();
			activity = mactivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the fragment's field so hidePDialog can dismiss it from either onPostExecute
			// or onDestroy.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading...");
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... parms) {
			// Starts as "1", so a null network response is reported as a connection error.
			String errorCode = "1";
			profile = new LeaderboardFragment();
			EvlemexPreferences preference = EvlemexPreferences.getEvlemexPreference(this.context);
			String jsonresult = new NetworkCall().get_steps_leaderboard(preference.getSessionId(),preference.getUserId()+"");

			if (jsonresult != null) {

				jsonparser = new Jsonparser(jsonresult);

				// Otherwise, the parsed error code decides which branch onPostExecute takes.
				errorCode = jsonparser.getErrorCodePersonalDetail();
			}

			return errorCode;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			hidePDialog();

			// "0" can only come from a parsed response, so jsonparser is set here. Codes other
			// than "0" and "1" neither update the list nor show a message. A screen left meanwhile
			// gets no list.
			if (result.equals("0")) {
				leaderList = jsonparser.getLeaderboardList(context);
				if (isAdded())
					setListAdapter(leaderList);

			} else if (result.equals("1")) {
				Toast.makeText(context, "Error in connection, Please try again!!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Last leaderboard received, set in onPostExecute.
	 */
	private ArrayList<LeaderBoardBean> leaderList;

	/*
	 * For fetching the leaderboard details
	 */
	private void syncStepsLeaderboard() {

		// When offline, no request is made, and the list stays empty with no message.
		if (CheckConnection.isConnection(getActivity())) {
			new LeaderboardAsync(getActivity(), preferences.getUserId()).execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing if the fragment is destroyed before the task
		// ends.
		hidePDialog();
	}

	private void hidePDialog() {
		// Nulling the field makes any later call do nothing, whichever of onPostExecute and
		// onDestroy runs second.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
}
