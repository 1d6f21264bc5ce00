/*
 * Shows the signed-in user's profile and lets it be edited in place, then saved to the server and
 * to the local database. initViews loads the stored profile for the user id from
 * Constants.databaseHelper and the picture URL from preferences, and setData turns the bean into
 * the read-only name and location labels. The host drives the edit cycle: enableEditing swaps the
 * labels for editable fields, saveUserProfile sends the edited values through SaveProfileAsync,
 * and disableEditing(url) writes them into the bean and database and swaps back. The picture and
 * birth date are picked through TakeImageClass and DatepickerFragment, which respond to taps only
 * while editing. The bean and the preview bitmap are shared state across these steps.
 */
package com.evlemex.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evlemex.HomeActivity;
import com.evlemex.R;
import com.evlemex.async.SaveProfileAsync;
import com.evlemex.beans.ProfileBean;
import com.evlemex.circularimageview.CircularImageView;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.helper.TakeImageClass;
import com.evlemex.image.downloader.ImageLoader;
import com.evlemex.preferences.EvlemexPreferences;

import java.util.Calendar;
import java.util.Locale;

public class MyProfileFragment extends Fragment implements View.OnClickListener {
    private EditText etCity, etCoutry, etfName, etlname;
    private RadioButton rbMale, rbFemale;
    private TextView tvusername, tvAddress, tvGender, tvBdate;
    private EvlemexPreferences preferences;
    private Helper helper;
    private View view;
    /**
     * Holds "0" or "1", copied from the stored bean in initViews.
     */
    private String gender = "";
    /**
     * Stays null until a stored profile is found in initViews or saveUserProfile creates one on
     * the first save.
     */
    private ProfileBean bean;
    private TakeImageClass takeImageClass;
    private CircularImageView circularImageView;
    public static boolean isEditing = false;

    /**
     * Preview decoded from the picked image in onActivityResult. It is passed to SaveProfileAsync
     * and recycled by releaseBitmap.
     */
    private Bitmap bitmap;

    public MyProfileFragment() {

    }

    /**
     * Preferences and helpers are built here, before onCreateView, because initViews already needs
     * helper and preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = EvlemexPreferences.getEvlemexPreference(getActivity());
        helper = new Helper();
        takeImageClass = new TakeImageClass(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.myprofile, null);
        initViews();
        return view;
    }

    private void initViews() {

        // The medium face goes to the username label and the light face to the other labels.
        Typeface typefacem = Typeface.createFromAsset(getActivity().getAssets(), "fonts/futuram1.ttf");
        Typeface typefacel = Typeface.createFromAsset(getActivity().getAssets(), "fonts/futralt_bt.ttf");

        circularImageView = (CircularImageView) view.findViewById(R.id.iv_profilepic_profile);
        // setOnClickListener makes the view clickable, so the lock that follows must come after
        // it; enableEditing and disableEditing toggle it later.
        circularImageView.setOnClickListener(this);
        // for locking
        circularImageView.setClickable(false);

        etfName = (EditText) view.findViewById(R.id.etFirstname);
        etlname = (EditText) view.findViewById(R.id.etlastname);
        etCity = (EditText) view.findViewById(R.id.etCity);
        etCoutry = (EditText) view.findViewById(R.id.etCountry);

        rbMale = (RadioButton) view.findViewById(R.id.rbMale);
        rbFemale = (RadioButton) view.findViewById(R.id.rbFemale);
        tvGender = (TextView) view.findViewById(R.id.tvGender);
        tvGender.setTypeface(typefacel);
        rbMale.setTypeface(typefacel);
        rbFemale.setTypeface(typefacel);

        tvBdate = (TextView) view.findViewById(R.id.tvBdate);
        tvBdate.setTypeface(typefacel);

        // Same order as for the picture: the listener is attached first, then the date label is
        // locked until enableEditing.
        tvBdate.setOnClickListener(this);
        tvBdate.setClickable(false);

        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvAddress.setTypeface(typefacel);

        tvusername = (TextView) view.findViewById(R.id.tvUsername);
        tvusername.setTypeface(typefacem);

        // Without a database helper the fields stay empty and bean stays null.
        if (Constants.databaseHelper != null) {
            EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(getActivity());
            bean = Constants.databaseHelper.getProfile(preferences.getUserId());

            if (bean != null) {
                // The URL comes from preferences, not the bean; SettingsFragment sets it to null
                // on logout, so no image is loaded then.
                String url = preferences.getEvlemexProfilePic();
                if (url != null) {
                    ImageLoader imageLoader = new ImageLoader(getActivity());
                    imageLoader.DisplayImage(url, circularImageView, 0);
                }

                etfName.setText(bean.getUserFirstname());
                etlname.setText(bean.getUserLastname());
                etCity.setText(bean.getUserCity());
                etCoutry.setText(bean.getUserCountry());

                // Gender code "0" means male and any other value means female. The same rule is
                // used for the radio buttons below and again in disableEditing.
                if (bean.getUserGender().equals("0"))
                    tvGender.setText(getString(R.string.male));
                else
                    tvGender.setText(getString(R.string.female));

                if (bean.getUserGender().equals("0")) {
                    gender = "0";
                    rbMale.setChecked(true);
                }
                else {
                    gender = "1";
                    rbFemale.setChecked(true);
                }

                // The stored date is turned into display text here; saveUserProfile and
                // disableEditing turn the label text back with changeDateFormat2.
                tvBdate.setText(helper.changeDateFormat(bean.getUserBirthdate()));
                setData();

            }

        }

    }

    @Override
    public void onClick(View v) {
        // The picture and date cases can only fire while enableEditing has made those views
        // clickable.
        switch (v.getId()) {
            case R.id.iv_profilepic_profile:
                helper.hidekeyboard(getActivity(), etCity);
                // The picked or captured image comes back through onActivityResult below with
                // request codes 1 to 3.
                takeImageClass.getImagePickerDialog(getActivity(), getString(R.string.app_name),
                        getString(R.string.choose_image));
                break;

            case R.id.tvBdate:
                DatepickerFragment dateDialogFragment = new DatepickerFragment();
                // The dialog is shown with the child fragment manager so that getParentFragment in
                // onDateSet returns this fragment.
                dateDialogFragment.show(getChildFragmentManager(), "datePicker");
                break;

            default:
                break;
        }
    }

    /**
     * Called from onDateSet when the chosen birth date is rejected; passes dialogNo 7 to
     * EvlemexDialogFragment.
     */
    private void showdialog() {
        EvlemexDialogFragment dialogFragment = new EvlemexDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("dialogNo", 7);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getChildFragmentManager(), "date validation");

    }

    /**
     * Birth date picker that opens on today's date and accepts only days before today. Static and
     * public, so it can be made again when restored; it acts on the MyProfileFragment it is shown
     * in.
     */
    public static class DatepickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the date
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date.
            int day = c.get(Calendar.DATE);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            if (Build.VERSION.SDK_INT >= 14)// the device default theme needs API level 14
                return new DatePickerDialog(getActivity(), 4, this, year, month, day);
            else {
                return new DatePickerDialog(getActivity(), this, year, month, day);
            }
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // cal starts from the current time and only its date fields are replaced, so both
            // values share today's time of day. Because cal is read after c, it is never earlier.
            Calendar c = Calendar.getInstance(Locale.getDefault());
            long currenttime = c.getTimeInMillis();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DATE, day);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.YEAR, year);
            long selectedtime = cal.getTimeInMillis();
            // Example: picking yesterday gives about 86,400,000 ms, which is accepted. Picking
            // today gives 0 or less, and any future day gives a negative value; both show the
            // dialog.
            long timediff = currenttime - selectedtime;
            MyProfileFragment profile = (MyProfileFragment) getParentFragment();
            if (timediff > 0) {
                // The picker's month runs 0 to 11 and is passed on unchanged.
                String date = profile.helper.changeDateFormat("dd MMM yyyy", day, month, year);
                profile.tvBdate.setText(date);
            }
            else {
                profile.showdialog();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling only calls super, so the birth date label keeps its previous text.
            super.onCancel(dialog);
        }

    }

    /**
     * Unlocks the picture and the date label and shows the edit fields in place of the display
     * labels; disableEditing undoes each of these changes.
     */
    public void enableEditing() {
        helper.showKeyBoard(getActivity());
        circularImageView.setClickable(true);
        tvBdate.setClickable(true);
        etfName.setVisibility(View.VISIBLE);
        etlname.setVisibility(View.VISIBLE);
        etCity.setVisibility(View.VISIBLE);
        etCoutry.setVisibility(View.VISIBLE);
        tvAddress.setVisibility(View.GONE);
        tvusername.setVisibility(View.GONE);
        rbFemale.setVisibility(View.VISIBLE);
        rbMale.setVisibility(View.VISIBLE);
        tvGender.setVisibility(View.GONE);
    }

    /**
     * Only the gender goes into the bean here. The other edited values go straight to
     * SaveProfileAsync and reach the bean later, in disableEditing.
     */
    public void saveUserProfile() {
        helper.hidekeyboard(getActivity(), etCity);
        String city = etCity.getText().toString().trim();
        String country = etCoutry.getText().toString().trim();
        String fname = etfName.getText().toString().trim();
        String lname = etlname.getText().toString().trim();
        String date = tvBdate.getText().toString().trim();
        // Converts the label text to the stored date format, the same conversion that
        // disableEditing applies.
        date = helper.changeDateFormat2(date);
        // Creates bean on the first save (a new user has no stored profile yet).
        if (bean == null) {
            bean = new ProfileBean();
            bean.setUserId(preferences.getUserId());
        }
        // The bean's gender changes even when the connection check below fails and nothing is
        // sent.
        if (rbMale.isChecked()) {
            bean.setUserGender("0");
        }
        else {
            bean.setUserGender("1");
        }
        if (CheckConnection.isConnection(getActivity())) {
            // Arguments in order: session id, user id as text, gender, city, country, first name,
            // last name, picked image path and date. bitmap is null if no image was picked.
            new SaveProfileAsync(this, bitmap, circularImageView).execute(preferences.getSessionId(),
                    preferences.getUserId() + "", bean.getUserGender(), city, country, fname, lname,
                    TakeImageClass.sImagePath, date);
        }
        else {
            helper.showNoInternetToast(getActivity());
        }

    }

    /**
     * Re-reads the edit fields instead of reusing saveUserProfile's values. A non-null url stands
     * for a newly uploaded picture. The host activity must be a HomeActivity for these casts.
     */
    public void disableEditing(String url) {
        ((HomeActivity) getActivity()).changeEditImage();
        String city = etCity.getText().toString().trim();
        String country = etCoutry.getText().toString().trim();
        String fname = etfName.getText().toString().trim();
        String lname = etlname.getText().toString().trim();
        String date = tvBdate.getText().toString().trim();
        date = helper.changeDateFormat2(date);
        // save data in database
        if (Constants.databaseHelper != null) {
            bean.setUserCity(city);
            bean.setUserCountry(country);
            bean.setUserFirstname(fname);
            bean.setUserLastname(lname);
            bean.setUserBirthdate(date);
            // For a new picture: store the URL in preferences and the local path in the bean, show
            // it, ask HomeActivity to refresh its image, then clear the loader cache and free the
            // preview bitmap.
            if (url != null) {
                preferences.setEvlemexProfilePic(url);
                bean.setUserAvatarURL(TakeImageClass.sImagePath);
                ImageLoader imageLoader = new ImageLoader(getActivity());
                imageLoader.DisplayImage(url, circularImageView, 0);
                ((HomeActivity) getActivity()).setProfileImage();
                imageLoader.clearCache();
                releaseBitmap();

            }
            Log.e("gender", bean.getUserGender());
            // Persists the whole bean, including the gender set in saveUserProfile.
            Constants.databaseHelper.setProfile(bean);
        }
        etfName.setVisibility(View.GONE);
        etlname.setVisibility(View.GONE);
        etCity.setVisibility(View.GONE);
        etCoutry.setVisibility(View.GONE);
        tvAddress.setVisibility(View.VISIBLE);
        tvusername.setVisibility(View.VISIBLE);
        rbFemale.setVisibility(View.GONE);
        rbMale.setVisibility(View.GONE);
        tvGender.setVisibility(View.VISIBLE);
        tvBdate.setClickable(false);
        circularImageView.setClickable(false);
        if (bean.getUserGender().equals("0"))
            tvGender.setText(getString(R.string.male));
        else
            tvGender.setText(getString(R.string.female));
        // Refreshes the name and location labels from the updated bean.
        setData();
    }

    /**
     * Fills the read-only labels from the bean. City "Paris" and country "France" give "Paris,
     * France"; when both are null or empty the location placeholder string is shown, and names
     * work the same way.
     */
    private void setData() {
        String fname = bean.getUserFirstname();
        String lname = bean.getUserLastname();
        if ((fname != null && !fname.equals("")) || (lname != null && !lname.equals(""))) {
            tvusername.setText(fname + " " + lname);
        }
        else {
            tvusername.setText(getString(R.string.name));
        }
        String city = bean.getUserCity();
        String country = bean.getUserCountry();
        if ((city != null && !city.equals("")) || (country != null && !country.equals(""))) {
            tvAddress.setText(city + ", " + country);
        }
        else {
            tvAddress.setText(getString(R.string.location));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 are only forwarded. Code 3 also decodes the file at
        // TakeImageClass.sImagePath, the same static path that saveUserProfile sends, and shows it
        // as a preview.
        switch (requestCode) {
            case 1:
                takeImageClass.onActivityResult(requestCode, resultCode, data);
                break;

            case 2:
                takeImageClass.onActivityResult(requestCode, resultCode, data);

                break;
            case 3:
                takeImageClass.onActivityResult(requestCode, resultCode, data);
                if (TakeImageClass.sImagePath != null) {
                    bitmap = BitmapFactory.decodeFile(TakeImageClass.sImagePath);
                    if (bitmap != null) {
                        circularImageView.setImageBitmap(bitmap);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the preview bitmap when the fragment goes away, in case no save consumed it.
        releaseBitmap();
    }

    /**
     * Recycles the bitmap, then clears the field, so a second call finds null and does nothing.
     */
    private void releaseBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
