/*
 * Settings screen whose one wired control is the logout button. A click first checks connectivity.
 * logout then shows a progress dialog and calls the server logout on a background thread. Back on
 * the UI thread, it resets the saved login state, signs out of Facebook, empties the local tables
 * and opens LoginOptionActivity.
 */
package com.evlemex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlemex.LoginOptionActivity;
import com.evlemex.R;
import com.evlemex.facebook.FacebookService;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.network.NetworkCall;
import com.evlemex.preferences.EvlemexPreferences;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private final String TAG = SettingsFragment.class.getName();

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The listener is attached here because the inflated view is handed in at this point.
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                // When offline, only a toast is shown and the local login state is left untouched.
                if (CheckConnection.isConnection(getActivity())) {
                    logout();
                }
                else {
                    new Helper().showNoInternetToast(getActivity());
                }
                break;

            default:
                break;
        }
    }

    /**
     * The server logout runs on a worker thread. Local state is then cleared on the UI thread
     * after the call returns, whatever it returned, through the activity the logout began in (the
     * fragment may be gone by then).
     */
    private void logout() {
        // The activity is captured before the thread starts because later code runs after the
        // fragment may be detached.
        final Activity activity = getActivity();
        final ProgressDialog mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(getString(R.string.plz_wt));
        mProgressDialog.show();

        new Thread() {

            @Override
            public void run() {
                EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(
                        activity);
               // The session and user ids are read before they are reset below. The call's result
               // is ignored, so the local logout goes ahead whatever the server returns.
               new NetworkCall().logout(preferences.getSessionId(), preferences.getUserId() + "");
                // Dismissing the dialog and starting an activity are UI work, so they are posted
                // back to the main thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        
                        EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(
                                activity);
                        // User id -1, an empty session and a null picture URL are the logged-out
                        // values. The null URL makes both profile fragments skip loading an image.
                        preferences.setLogin(false);
                        preferences.setSessionId("");
                        preferences.setUserId(-1);
                        preferences.setUsername("");
                        preferences.setLoaded(false);
                        preferences.setEvlemexProfilePic(null);
                        FacebookService service = FacebookService.getInstance(activity);
                        service.fbLogout();
                        // Five local tables are emptied only when the database helper exists;
                        // otherwise only the preferences are reset.
                        if(Constants.databaseHelper!=null){
                            Constants.databaseHelper.clearStepstable();
                            Constants.databaseHelper.clearCalorytable();
                            Constants.databaseHelper.clearPersonalDetailtable();
                            Constants.databaseHelper.clearGoaltable();
                            Constants.databaseHelper.clearDevicetable();
                        }
                        // Opens the login options screen with the back animation; the current
                        // activity is not finished here.
                        Intent intent = new Intent(activity, LoginOptionActivity.class);
                        activity.startActivity(intent);
                        new Helper().setActivityBackAnimation(activity);
                    }
                });

                super.run();
            }

        }.start();
    }
}
