/*
 * Shows the user's profile summary: picture, global rank, and totals for steps, miles, best day
 * and friends. onCreate sums every stored step row for the user id and converts the sum to miles
 * before any view exists. initViews then loads the picture URL from preferences, styles the labels
 * with two asset fonts and fills in the totals. The values visible at the end are those read from
 * EvlemexPreferences, because they are written after the database-based text.
 */
package com.evlemex.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlemex.HomeActivity;
import com.evlemex.R;
import com.evlemex.beans.StepsBeans;
import com.evlemex.circularimageview.CircularImageView;
import com.evlemex.helper.Constants;
import com.evlemex.helper.CustomTypefaceSpan;
import com.evlemex.helper.Helper;
import com.evlemex.image.downloader.ImageLoader;
import com.evlemex.preferences.EvlemexPreferences;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment {

    private View view;
    public TextView tvSteps, tvMiles, tvBestAchieved, tvFriends;
    public TextView tv_mymiles_profile, tv_steps_profile, tv_bestachieved_profile, tv_friends_profile;
    /**
     * Accumulated from 0 in getAllStepsAndCaloryFromDB, which runs once in onCreate.
     */
    private int totalSteps;
    private double totalMiles;
    private EvlemexPreferences preferences;
    private String TAG = ProfileFragment.class.getName();

    public ProfileFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = EvlemexPreferences.getEvlemexPreference(getActivity());
        // Runs in onCreate so that totalSteps and totalMiles are ready when initViews builds its
        // text.
        getAllStepsAndCaloryFromDB();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_screen, null);
        initViews();
        return view;
    }

    private void initViews() {
        CircularImageView ciview = (CircularImageView) view.findViewById(R.id.iv_profilepic_profile);
        String url = preferences.getEvlemexProfilePic();
        // A null URL, as after logout, leaves the layout's default picture.
        if (url != null) {
            
            ImageLoader imageLoader = new ImageLoader(getActivity());
            imageLoader.DisplayImage(url, ciview, 0);
        }

        view.findViewById(R.id.rl_header).setVisibility(View.GONE);

        Typeface ttf_m = Typeface.createFromAsset(getActivity().getAssets(), "fonts/futuram1.ttf");
        Typeface ttf_l = Typeface.createFromAsset(getActivity().getAssets(), "fonts/futural.ttf");

        TextView tvPos = (TextView) view.findViewById(R.id.tv_rank);
        tv_friends_profile = (TextView) view.findViewById(R.id.tv_friends_profile);
        tv_steps_profile = (TextView) view.findViewById(R.id.tv_steps_profile);
        tv_mymiles_profile = (TextView) view.findViewById(R.id.tv_mymiles_profile);
        tv_bestachieved_profile = (TextView) view.findViewById(R.id.tv_bestachieved_profile);

        tv_friends_profile.setTypeface(ttf_l);
        tv_steps_profile.setTypeface(ttf_l);
        tv_mymiles_profile.setTypeface(ttf_l);
        tv_bestachieved_profile.setTypeface(ttf_l);
        tvPos.setTypeface(ttf_m);

        // the global rank the leaderboard stored
        tvPos.setText(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getInt("global_rank", 0) + "");
        tvSteps = (TextView) view.findViewById(R.id.tv_total_steps_profile);
        tvMiles = (TextView) view.findViewById(R.id.tv_total_miles_profile);
        tvBestAchieved = (TextView) view.findViewById(R.id.tv_best_achieved_in_a_day_profile);
        tvFriends = (TextView) view.findViewById(R.id.tv_total_friends_profile);

       
        
        // The spans use 5 for both ends; setCustomTypeFaceSteps below shows which characters each
        // face covers.
        tvMiles.setText(setCustomTypeFaceSteps(ttf_m, ttf_l, getString(R.string.total) + " " + new Helper().getFormatNumber(totalMiles, 1) + " " + getString(R.string.miles), 5, 5));
        tvSteps.setText(setCustomTypeFaceSteps(ttf_m, ttf_l, getString(R.string.total) + " " + totalSteps + " " + getString(R.string.steps_low), 5, 5));

        EvlemexPreferences resultprefs = EvlemexPreferences.getEvlemexPreference(getActivity());
       
        // These preference values are set last, so they replace the spanned database totals on
        // tvSteps and tvMiles.
        tvBestAchieved.setText(resultprefs.getMaxSteps() + "");
        tvSteps.setText(resultprefs.getTotalSteps() + "");
        tvMiles.setText(resultprefs.getTotalMyMiles() + "");
        tvFriends.setText(resultprefs.getTotalFriends() + "");

    }

    /**
     * Reads every step row for the current user id and adds up their steps. Nothing happens
     * without a database helper, leaving both totals at 0.
     */
    private void getAllStepsAndCaloryFromDB() {
       
        if (Constants.databaseHelper != null) {
            EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(getActivity());
            List<StepsBeans> mTotalStepsList = new ArrayList<StepsBeans>();
            mTotalStepsList.addAll(Constants.databaseHelper.getStepsData(preferences.getUserId()));
            for (StepsBeans stepsbean : mTotalStepsList)
                totalSteps += stepsbean.getSteps();
            // Steps times step length gives metres; multiplying by 0.621371192 and dividing by
            // 1000 gives miles. Example: 10000 steps of 0.7 m is 7000 m, about 4.35 miles. The
            // host must be a HomeActivity.
            totalMiles = totalSteps * ((HomeActivity) getActivity()).stepLeninMeter * 0.621371192 / 1000;
        }
    }

    /**
     * Example: with a 12-character text and unit_len 3, the light face covers characters 0 to 1
     * and the medium face covers 9 to 11.
     */
    private SpannableStringBuilder setCustomTypeFace(Typeface mtf, Typeface ltf, String text, int unit_len) {
        int length = text.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        builder.setSpan(new CustomTypefaceSpan(null, ltf), 0, unit_len - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan(null, mtf), length - unit_len, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return builder;
    }

    /**
     * Example: with a 20-character text and startlen and endlen both 5, the light face covers 0 to
     * 3, the medium span from 15 to 15 is empty, and the light face covers 15 to 19.
     */
    private SpannableStringBuilder setCustomTypeFaceSteps(Typeface mtf, Typeface ltf, String text, int startlen, int endlen) {

        int length = text.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        builder.setSpan(new CustomTypefaceSpan(null, ltf), 0, startlen - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan(null, mtf), length - startlen, length - endlen, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan(null, ltf), length - endlen, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }
}
