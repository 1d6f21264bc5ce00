/*
 * Fetches profile statistics for the session and user held in preferences, and on error code "0"
 * has the parser store them. onPostExecute then reads four values back from preferences into
 * TextViews on the context's activity. It reads them whatever code came back, so the views show
 * whatever preferences hold at that moment.
 */
package com.evlemex.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.evlemex.R;
import com.evlemex.fragment.ProfileFragment;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

public class GetUserProfileStats extends AsyncTask<String, Void, String> {

	Activity activity;
	ProfileFragment profile;
	private  Context context;
	private int userid;
	/**
	 * Both doInBackground and onPostExecute read context, which both constructors set.
	 */
	public GetUserProfileStats(Context c, int userid) {
		this.context = c;
		this.userid =userid;
	}
	public GetUserProfileStats(Activity mActivity) {
		activity = mActivity;
		context = mActivity;
	}
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {
		profile = new ProfileFragment();
		EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(context);
		String mRespprofilestats = new NetworkCall().user_profile_stats(preferences.getSessionId(), preferences.getUserId()+"");
		
		Jsonparser jsonparser = new Jsonparser(mRespprofilestats);
		String error_code = jsonparser.getErrorCodePersonalDetail();
		
		// On any other code the parser is not asked to store anything, but onPostExecute still
		// reads and shows preferences.
		if(error_code.equals("0")){
			jsonparser.getUserProfileStats(context);
		}
		return error_code;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// The context is cast to Activity here, so the Context constructor must also be given an
		// Activity. The views are looked up in the whole activity window.
		TextView best = (TextView) ((Activity)context).findViewById(R.id.tv_best_achieved_in_a_day_profile);
		TextView total_steps =  (TextView) ((Activity)context).findViewById(R.id.tv_total_steps_profile);
		TextView total_my_miles =  (TextView) ((Activity)context).findViewById(R.id.tv_total_miles_profile);
		TextView total_friends =  (TextView) ((Activity)context).findViewById(R.id.tv_total_friends_profile);
		// the profile screen was left meanwhile: the stats stay stored for its next showing
		if (best == null)
			return;
	
		
		EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(context);
		
		// Appending "" turns each number into text; setText with a bare int would take it as a
		// string resource id.
		best.setText(preferences.getMaxSteps()+"");
		total_steps.setText(preferences.getTotalSteps()+"");
			total_my_miles.setText(preferences.getTotalMyMiles()+"");
		total_friends.setText(preferences.getTotalFriends()+"");
			
	}
	

}
