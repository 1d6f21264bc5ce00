/*
 * Runs the app's main screen: a navigation drawer whose list positions pick one of several
 * fragments shown in a single content frame, and a header bar whose widgets each setHeaderFor
 * method shows or hides. On creation it loads profile and goal values from the shared database
 * helper. Those values feed a pedometer session object (MainActivity from com.ixreno.handler),
 * which is built once a device record is stored and Bluetooth LE is available. That session
 * reports back through the PassData callbacks processing, success, noSteps and error, which drive
 * the sync icon animation, the status bar text and step storage. Two broadcasts and the static
 * homeActivity reference let other components send the screen back to the goal fragment, and day
 * browsing on that fragment is kept in daysBack, bounded by mTotalDays.
 */
package com.evlemex;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.handler.MainActivity;
import com.ixreno.handler.PassData;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.evlemex.adapter.MenuListAdapter;
import com.evlemex.async.GetUserProfileStats;
import com.evlemex.async.SyncScaleDataAsync;
import com.evlemex.async.SyncTimeZone;
import com.evlemex.beans.AddGoalBean;
import com.evlemex.beans.CaloryBeans;
import com.evlemex.beans.DeviceBean;
import com.evlemex.beans.PersonalDataBean;
import com.evlemex.beans.ScaleBean;
import com.evlemex.beans.StepsBeans;
import com.evlemex.circularimageview.CircularImageView;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.facebook.FacebookService;
import com.evlemex.fragment.DateDialogFragment;
import com.evlemex.fragment.DeviceFrag;
import com.evlemex.fragment.DeviceFragment;
import com.evlemex.fragment.GoalFragment;
import com.evlemex.fragment.LeaderboardFragment;
import com.evlemex.fragment.MyProfileFragment;
import com.evlemex.fragment.ProfileFragment;
import com.evlemex.fragment.EvlemexDialogFragment;
import com.evlemex.helper.CheckConnection;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;
import com.evlemex.image.downloader.ImageLoader;
import com.evlemex.network.NetworkCall;
import com.evlemex.preferences.EvlemexPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public class HomeActivity extends FragmentActivity implements
		OnClickListener, OnItemClickListener, PassData {
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerLeftList;
	private String[] mMenuTitles;
	private Fragment mFragment;
	private MenuListAdapter mAdapter;
	/**
	 * Drawer position of the fragment now shown, which switchFragment compares against to skip a
	 * repeated request. Its default of 0 would make a first request for position 0 do nothing, so
	 * onCreate selects position 1 first.
	 */
	private int listSelectedItem;
	private ImageButton ib_menu;
	/**
	 * Tracks whether the drawer is open. The drawer toggle callbacks and the menu button both
	 * write it, and the menu button reads it to decide between opening and closing.
	 */
	private boolean isOpen;
	/**
	 * Counts completed fragment switches. switchFragment adds a back-stack entry only while this
	 * is 1, which is the first switch away from the goal screen that onCreate opens.
	 */
	private int count;
	private TextView tv_header, tvConnection, tvLastSynctime, tv_activate;
	TextView tvweight;
	private RotateAnimation animation;
	private ImageView ivSync;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Static copy of the first-time preference, set only when the activity is started from the
	 * devices screen.
	 */
	public static boolean isfirstTime = false;
	private ScaleBean bean;
	private EvlemexPreferences preferences;

	/**
	 * Step length in metres, filled by retrieveUserBasicInfo and passed to every new pedometer
	 * session.
	 */
	public double stepLeninMeter;
	public String weight, bdate, gender;
	public double bodyFat = 0.0;
	public String height, goalWeight;
	public short target;
	/**
	 * Steps target over the last 30 days, computed by Helper in retrieveUserBasicInfo and handed
	 * to the pedometer session.
	 */
	public int evlemexTarget;
	public long distance;
	public int calories;
	/**
	 * Upper bound for daysBack. The left arrow and setDate(int,int,int) refuse to go further back
	 * than this.
	 */
	public int mTotalDays;
	/**
	 * Number of days before today that the goal screen shows, where 0 means today. It changes only
	 * through the arrows and setDate(int,int,int).
	 */
	public int daysBack;
	private EditText etMemberId, etPinNumber, etCardNumber;
	/**
	 * True from processing() until success, noSteps or error. While it is set, onResume and
	 * setHeaderForGoalFrag restart the sync icon rotation that onPause or other headers cleared.
	 */
	private boolean inProgress;
	private CircularImageView circularImageView;

	String deviceName = "";

	public boolean flag = false;
	/**
	 * Set in onPause and cleared in onResume. goToGoalFragReceiver reads it so it does not switch
	 * fragments while the activity is paused.
	 */
	boolean isActivityPause;
	/**
	 * Marks a goal-screen broadcast that arrived while paused. onResume carries out the deferred
	 * switch and then clears this flag.
	 */
	boolean isBroadcast;

	/**
	 * Whether the tooltip and status panel are shown. The sync icon click toggles it, and
	 * hideStatus resets it.
	 */
	private boolean showStatus;

	String pattern = "yyyy-MM-dd HH:mm:ss";
	SimpleDateFormat format = new SimpleDateFormat(pattern);
	Date date = null;
	String weightfromjson = "";

	public int getmTotalDays() {
		return mTotalDays;
	}

	public void setmTotalDays(int mTotalDays) {
		this.mTotalDays = mTotalDays;
	}

	/**
	 * Static flag recording the argument of the last goToGoalFrag call.
	 */
	public static boolean isMymoRemoved = false;

	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static HomeActivity homeActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which is why this runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Read once here. onClick compares it with "ar_EG" to decide which side the drawer opens
		// from.
		localeLanguage = Locale.getDefault().toString();

		setContentView(R.layout.activity_home);

		// Both receivers are registered here and unregistered in onDestroy, so each registration
		// has exactly one matching unregister.
		IntentFilter checkMymoFilter = new IntentFilter();
		checkMymoFilter.addAction("com.evlemex.checkmymo");
		registerReceiver(checkMymoReceiver, checkMymoFilter);

		IntentFilter goToGoalFragFilter = new IntentFilter();
		goToGoalFragFilter.addAction("com.evlemex.gotogoalfrag");
		registerReceiver(goToGoalFragReceiver, goToGoalFragFilter);

		homeActivity = this;

		// The boolean extra is keyed by the DevicesActivity class name. When it is set, a
		// non-cancelable dialog with number 4 is shown and the first-time preference is stored,
		// then read back into isfirstTime.
		boolean fromDeviceScreen = getIntent().getBooleanExtra(
				DevicesActivity.class.getName(), false);
		if (fromDeviceScreen) {
			EvlemexDialogFragment dialogfrag = new EvlemexDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("dialogNo", 4);
			dialogfrag.setArguments(bundle);

			dialogfrag.setCancelable(false);
			dialogfrag.show(getSupportFragmentManager(), null);
			EvlemexPreferences.getEvlemexPreference(HomeActivity.this)
					.setFirstTime(true);
			isfirstTime = EvlemexPreferences.getEvlemexPreference(this)
					.getFirstTime();
		}

		// The helper lives in the static Constants.databaseHelper. onDestroy releases it and sets
		// it to null, so this and the other null checks create it again when needed.
		if (Constants.databaseHelper == null) {
			Constants.databaseHelper = OpenHelperManager.getHelper(
					getApplicationContext(), DatabaseHelper.class);
		}

		preferences = EvlemexPreferences.getEvlemexPreference(this);
		// the phone's time zone, with the ids in SyncPMDataAsync's order (session, user)
		if (CheckConnection.isConnection(this))
			new SyncTimeZone().execute(preferences.getSessionId(), preferences.getUserId() + "");

		// Must run after the helper exists and before initAdapter, because StartSyncingWithBle
		// passes evlemexTarget, stepLeninMeter and weight into the pedometer session.
		retrieveUserBasicInfo();

		// Views must be bound before selectItem, because the header methods use ivSync,
		// ivSyncDevice and blestatustext, and switchFragment uses the drawer list.
		initViews();

		// Opens the goal screen. This first switch moves listSelectedItem to 1 and count to 1
		// without recording a back-stack entry.
		selectItem(1);

		initAdapter();

	}

	/**
	 * On hardware without the Bluetooth LE feature, bluetoothAdapter stays null and no session or
	 * scan starts from here.
	 */
	private void initAdapter() {
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();
			checkBluetoothIsEnabled();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityPause = false;
		// Stored so that onDestroy can build the same intent and stop MyService. The service is
		// started again on every resume.
		context = getApplicationContext();
		startService(new Intent(context, MyService.class));
		flag = false;
		try {
			// With a network connection and unsynced step rows present, the goal fragment is asked
			// to upload them with the serial of the device stored under "101". Any exception here,
			// such as a missing device record, is only logged and the rest of onResume still runs.
			if (CheckConnection.isConnection(HomeActivity.this)) {
				if (Constants.databaseHelper != null) {
					DeviceBean deviceBean = Constants.databaseHelper
							.getDevice("101");
					List<StepsBeans> mStepsList = Constants.databaseHelper
							.getUnsyncedStepsData();

					Constants.databaseHelper.getUnsyncedCaloryData();

					if (mStepsList.size() > 0) {
						if (mFragment instanceof GoalFragment)
							((GoalFragment) mFragment)
									.syncPMDataToServer(deviceBean
											.getSerialNo());
					}
				}

			}
		} catch (Exception e) {
			Log.d("prob2", e.getMessage());
		}
		// onPause clears the rotation, so it is restarted here if a sync is still running.
		if (inProgress)
			startAnimation();
		// Carries out a goal-screen switch that goToGoalFragReceiver deferred while the activity
		// was paused.
		if (isBroadcast) {

			goToGoalFrag(false);

			isBroadcast = false;

		}
	}

	private void initViews() {

		// One animation object is shared by both ivSync and ivSyncDevice.
		animation = (RotateAnimation) AnimationUtils.loadAnimation(this,
				R.anim.rotation);
		ivSync = (ImageView) findViewById(R.id.ivBleStatus);
		ivSyncDevice = (ImageView) findViewById(R.id.ivBleStatusDevice);
		ivSyncDevice.setOnClickListener(this);

		ivSync.setOnClickListener(this);
		tvConnection = (TextView) findViewById(R.id.tvDeviceConnection);
		tvLastSynctime = (TextView) findViewById(R.id.tvLastSync);

		blestatustext = (TextView) findViewById(R.id.blestatustext);

		// The text comes from the value that success() stores in preferences after each completed
		// sync.
		tvLastSynctime
				.setText(getString(R.string.last_Synced)
						+ " "
						+ preferences.getLastSyncingPM());
		findViewById(R.id.iv_arrow_left).setOnClickListener(this);
		findViewById(R.id.iv_arrow_right).setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_title);
		tv_header.setTextColor(getResources().getColor(R.color.white));

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/helvetica_neue.ttf");
		tv_header.setTypeface(typeface);
		tv_header.setOnClickListener(this);

		TextView tv_device = (TextView) findViewById(R.id.tv_title_device);
		TextView tv_setting = (TextView) findViewById(R.id.tv_title_setting);

		TextView tv_Profile = (TextView) findViewById(R.id.tv_titleprofile);
		TextView tv_myprofile = (TextView) findViewById(R.id.tv_titlemyprofile);

		tv_device.setTypeface(typeface);
		tv_setting.setTypeface(typeface);
		tv_Profile.setTypeface(typeface);
		tv_myprofile.setTypeface(typeface);

		findViewById(R.id.iveditProfile).setOnClickListener(this);

		tv_Profile.setText(preferences.getUsername());

		ib_menu = (ImageButton) findViewById(R.id.ib_menu_icon);
		ib_menu.setOnClickListener(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLeftList = (ListView) findViewById(R.id.lv_left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mMenuTitles = getResources().getStringArray(R.array.menuTitle);

		// Icons are matched to mMenuTitles by index, so this list and the menuTitle array must
		// stay in the same order.
		List<Integer> mIds = new ArrayList<Integer>();

		mIds.add(R.drawable.home_icon);
		mIds.add(R.drawable.leaderboard_icon);
		mIds.add(R.drawable.device_icon);
		mIds.add(R.drawable.profile_icon);
		mIds.add(R.drawable.settings_icon);
		mIds.add(R.drawable.settings_icon);
		mIds.add(R.drawable.logout);

		// The header view takes list position 0. A tap on it therefore reaches selectItem as 0,
		// which is the profile screen, and the adapter's entries start at position 1.
		View view = getLayoutInflater().inflate(R.layout.menu_list_header, null);

		setProfileInfo(view);

		mDrawerLeftList.addHeaderView(view);

		mAdapter = new MenuListAdapter(this, mMenuTitles, mIds);

		mDrawerLeftList.setAdapter(mAdapter);

		mDrawerLeftList.setOnItemClickListener(this);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.appicon, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

				findViewById(R.id.ivTooltip).setVisibility(View.GONE);
				findViewById(R.id.rlStatus).setVisibility(View.GONE);
				isOpen = false;

			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				findViewById(R.id.ivTooltip).setVisibility(View.GONE);
				findViewById(R.id.rlStatus).setVisibility(View.GONE);
				isOpen = true;

			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		Typeface typeface2 = Typeface.createFromAsset(getAssets(),
				"fonts/futralt_bt.ttf");
		tvConnection.setTypeface(typeface2);
		tvLastSynctime.setTypeface(typeface2);

		TextView tv_username = (TextView) view.findViewById(R.id.tv_user_name);
		tv_username.setTypeface(typeface2);

		// When no "rssi" extra is present, the default of -101 falls through every band in
		// setTowerIcon and shows the white icon.
		setTowerIcon(getIntent().getIntExtra("rssi", -101));

	}

	BroadcastReceiver checkMymoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// mFragment is refreshed from the container first, so the call reaches whatever
			// fragment is actually shown at that moment.
			mFragment = getSupportFragmentManager().findFragmentById(
					R.id.content_frame);

			if (mFragment instanceof GoalFragment) {
				((GoalFragment) mFragment).checkMymoStatus();

			}

		}
	};

	BroadcastReceiver goToGoalFragReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// While paused, the switch is only recorded in isBroadcast, and onResume performs it
			// later.
			if (isActivityPause) {

				isBroadcast = true;

			} else
				goToGoalFrag(false);

		}
	};

	private void setProfileInfo(View view) {

		circularImageView = (CircularImageView) view
				.findViewById(R.id.iv_prfile_pic);

		setProfileImage();

		TextView tvusername = (TextView) view.findViewById(R.id.tv_user_name);
		Typeface typeface2 = Typeface.createFromAsset(getAssets(),
				"fonts/futralt_bt.ttf");
		tvusername.setTypeface(typeface2);
		tvusername.setText(preferences.getUsername());

	}

	/**
	 * A null URL leaves the current picture untouched. Otherwise the old bitmap is cleared before
	 * ImageLoader loads the new one, so the previous picture is not left showing during the load.
	 */
	public void setProfileImage() {
		String url = preferences.getEvlemexProfilePic();
		if (url != null) {
			circularImageView.setImageBitmap(null);
			ImageLoader imageLoader = new ImageLoader(HomeActivity.this);
			imageLoader.DisplayImage(url, circularImageView, 0);
		}
	}

	/**
	 * Picks the menu icon by signal strength band. For example, -55 gives green, -70 gives
	 * greentwo and -90 gives greenone. A value of 0, -100 or anything lower gives white.
	 */
	private void setTowerIcon(int rssi) {

		if (rssi < 0 && rssi > -60) {
			ib_menu.setImageResource(R.drawable.menu_icon_green);
		} else if (rssi <= -60 && rssi > -80) {
			ib_menu.setImageResource(R.drawable.menu_icon_greentwo);
		} else if (rssi <= -80 && rssi > -100) {
			ib_menu.setImageResource(R.drawable.menu_icon_greenone);
		} else {
			ib_menu.setImageResource(R.drawable.menu_icon_white);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ib_menu_icon:
			// isOpen is flipped before the call. The drawer opens or closes on the right for the
			// ar_EG locale and on the left otherwise.
			if (isOpen) {
				isOpen = false;
				if (localeLanguage.equalsIgnoreCase("ar_EG"))
					mDrawerLayout
							.closeDrawer(Gravity.RIGHT);
				else
					mDrawerLayout
							.closeDrawer(Gravity.LEFT);

			} else {
				isOpen = true;
				if (localeLanguage.equalsIgnoreCase("ar_EG"))
					mDrawerLayout
							.openDrawer(Gravity.RIGHT);
				else
					mDrawerLayout
							.openDrawer(Gravity.LEFT);

			}
			break;

		case R.id.iv_arrow_left:

			if (mFragment instanceof GoalFragment) {

				// Goes one day further back while daysBack stays below mTotalDays.
				if (mTotalDays > 0 && daysBack < mTotalDays) {
					daysBack = daysBack + 1;
					setData();
				} else
					Toast.makeText(HomeActivity.this,
							getString(R.string.noMorePriData),
							Toast.LENGTH_SHORT).show();

			}
			break;
		case R.id.tv_title:
			DateDialogFragment dateDialogFragment = new DateDialogFragment();
			dateDialogFragment.show(getSupportFragmentManager(), "datePicker");

			break;

		case R.id.iv_arrow_right:
			// No lower bound is checked here; setData hides this arrow once daysBack reaches 0.
			daysBack = daysBack - 1;
			setData();
			break;

		// The first tap shows the tooltip and status panel, and the next tap hides both through
		// hideStatus.
		case R.id.ivBleStatus:
			if (!showStatus) {
				showStatus = true;
				findViewById(R.id.ivTooltip).setVisibility(View.VISIBLE);
				findViewById(R.id.rlStatus).setVisibility(View.VISIBLE);
			} else {
				hideStatus();
			}
			break;

		// Restarts the scan icon rotation and resets the device fragment's signal details to rssi
		// 0 and an empty name.
		case R.id.ivBleStatusDevice:
			if (mFragment instanceof DeviceFragment) {

				startAnimationForDeviceScan();
				((DeviceFragment) mFragment).setBleDetails(0, "");
			}
			break;

		// The first tap switches to the done icon and enables editing, and the second tap saves
		// the profile. changeEditImage restores the edit icon when the user leaves the screen
		// through the drawer or the back key.
		case R.id.iveditProfile:

			if (mFragment instanceof MyProfileFragment) {
				ImageView iv = (ImageView) findViewById(R.id.iveditProfile);
				if (MyProfileFragment.isEditing == false) {
					iv.setImageResource(R.drawable.myprofile_done_icon_active);
					MyProfileFragment.isEditing = true;
					((MyProfileFragment) mFragment).enableEditing();
				} else {
					MyProfileFragment.isEditing = false;
					((MyProfileFragment) mFragment).saveUserProfile();
				}
			}
			break;
		default:
			break;
		}
	}

	public void changeEditImage() {
		ImageView iv = (ImageView) findViewById(R.id.iveditProfile);
		iv.setImageResource(R.drawable.myprofile_edit_icon);
	}

	private void hideStatus() {
		showStatus = false;
		findViewById(R.id.ivTooltip).setVisibility(View.GONE);
		findViewById(R.id.rlStatus).setVisibility(View.GONE);

	}

	/**
	 * The cast requires the goal fragment to be shown. The arrows that call this method are made
	 * visible only by setHeaderForGoalFrag.
	 */
	private void setData() {
		Calendar nowCalendar = Calendar.getInstance();
		// daysBack counts days back from now. 24L keeps the product in long arithmetic: in int it
		// passes 2^31 once daysBack exceeds 24 days (25 days is 2,160,000,000 ms). For daysBack 3
		// the date is 259,200,000 ms before now.
		long date = nowCalendar.getTimeInMillis() - (daysBack * 24L * 60 * 60
				* 1000);
		((GoalFragment) mFragment).changeData(date);
		// The header shows a formatted date for two or more days back, "yesterday" for one day,
		// and "today" for zero. The right arrow is hidden only at zero, which is the lower bound
		// for daysBack.
		if (daysBack > 1) {
			setDate(date);
			findViewById(R.id.iv_arrow_right).setVisibility(View.VISIBLE);
		} else if (daysBack == 1) {
			tv_header.setText(getString(R.string.yesterday));
			findViewById(R.id.iv_arrow_right).setVisibility(View.VISIBLE);
		} else {
			tv_header.setText(getString(R.string.today_txt));
			findViewById(R.id.iv_arrow_right).setVisibility(View.GONE);
		}

	}

	private void setDate(long date) {
		// The parse expects Helper's string in yyyy-M-d form. If parsing fails, only the stack
		// trace is printed and the header keeps its previous text.
		String mDateString = new Helper().getDateFromMillis(date);
		String pattern = "yyyy-M-d";
		String newpattern = "MMM d, yy";
		Date d;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());

		try {
			d = sdf.parse(mDateString);
			sdf = new SimpleDateFormat(newpattern, Locale.getDefault());
			String formattedDate = sdf.format(d);
			tv_header.setText(formattedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

	}

	public TextView blestatustext;
	private TextView tv;
	/**
	 * Percentage shown in blestatustext during a sync. startAnimation raises it in steps of 2.
	 */
	public int blestatuscount = 0;
	public  String localeLanguage;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent.getId() == R.id.lv_left_drawer) {
			
			// Restores the edit icon before leaving the profile editor. The isEditing flag itself
			// is not changed here.
			if(mFragment instanceof MyProfileFragment){
				changeEditImage();
			}
			
			selectItem(position);
		}

	}

	/**
	 * Positions 0 to 4 switch fragments, 5 opens AddGoalActivity with "settings" set to 1, 6 opens
	 * Preferences, and 7 logs out. Other values do nothing.
	 */
	public void selectItem(int position) {
		switch (position) {
		case 0:
			switchFragment(position, "profile");
			setHeaderForProfileFrag();
			break;
		case 1:
			switchFragment(position, "goal");
			setHeaderForGoalFrag();
			break;
		case 2:
			switchFragment(position, "leaderboard");
			setHeaderForLeaderboard();
			break;
		case 3:
			// The device screen opens only when a device record is stored under "101". Otherwise
			// nothing happens, and the drawer is not closed.
			if (Constants.databaseHelper == null) {
				Constants.databaseHelper = OpenHelperManager.getHelper(
						getApplicationContext(), DatabaseHelper.class);
			}
			DeviceBean bean = Constants.databaseHelper.getDevice("101");
			if (bean != null) {
				switchFragment(position, "device");
				setHeaderForDeviceFrag();
			}
			break;
		case 4:
			switchFragment(position, "myprofile");
			setHeaderForMyProfile();
			break;
		case 5:
			Intent addGoalIntent = new Intent(HomeActivity.this,
					AddGoalActivity.class);
			addGoalIntent.putExtra("settings", 1);
			startActivity(addGoalIntent);
			break;
		case 6:
			Intent settingsIntent = new Intent(HomeActivity.this,
					Preferences.class);
			startActivity(settingsIntent);
			break;
		case 7:
			// Logout

			List<StepsBeans> listdata = null;
			if (Constants.databaseHelper != null) {
				listdata = Constants.databaseHelper.getUnsyncedStepsData();
			}
			// If unsynced step rows remain, a non-cancelable dialog with number 5 is shown instead
			// of logging out directly.
			if (listdata == null || listdata.size() == 0) {
				logout();

			} else {
				EvlemexDialogFragment dialogfrag = new EvlemexDialogFragment(this);
				Bundle bundle = new Bundle();
				bundle.putInt("dialogNo", 5);
				dialogfrag.setArguments(bundle);

				dialogfrag.setCancelable(false);
				dialogfrag.show(getSupportFragmentManager(), null);
			}
			mDrawerLayout.closeDrawer(mDrawerLeftList);
			break;
		default:
			break;
		}

	}

	private void setHeaderForProfileFrag() {
		findViewById(R.id.tv_titleprofile).setVisibility(View.VISIBLE);

		findViewById(R.id.iv_arrow_left).setVisibility(View.GONE);
		findViewById(R.id.iv_arrow_right).setVisibility(View.GONE);
		findViewById(R.id.tv_title).setVisibility(View.GONE);

		ivSync.clearAnimation();
		ivSync.setVisibility(View.GONE);
		findViewById(R.id.tv_titlestepsleaderboard).setVisibility(View.GONE);
		findViewById(R.id.tv_titlemyprofile).setVisibility(View.GONE);
		findViewById(R.id.iveditProfile).setVisibility(View.GONE);

		findViewById(R.id.tv_title_setting).setVisibility(View.GONE);
		findViewById(R.id.tv_title_device).setVisibility(View.GONE);

		ivSyncDevice.clearAnimation();
		ivSyncDevice.setVisibility(View.GONE);

	}

	/**
	 * A fragment already held by the manager under the tag is reused. Otherwise a new one is
	 * created, and only a fresh profile fragment also starts the stats download. The drawer is
	 * closed even when the index is unchanged.
	 */
	private void switchFragment(int index, String tag) {
		if (listSelectedItem != index) {
			listSelectedItem = index;
			FragmentManager fragmentManager = getSupportFragmentManager();

			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			if (fragmentManager.findFragmentByTag(tag) == null) {
				switch (index) {
				case 0:
					syncUserProfileStatsData();
					mFragment = new ProfileFragment();
					break;
				case 1:
					mFragment = new GoalFragment();
					break;
				case 2:
					mFragment = new LeaderboardFragment();
					break;
				case 3:
					mFragment = new DeviceFrag();
					break;

				case 4:
					mFragment = new MyProfileFragment();
					break;

				default:
					break;
				}
			} else {
				mFragment = fragmentManager.findFragmentByTag(tag);
			}
			fragmentTransaction.replace(R.id.content_frame, mFragment, tag);
			// Trace: onCreate's goal switch leaves count at 1. The next switch, for example to the
			// leaderboard, records "goal_other" and raises count to 2. Later switches add no
			// entries, so the back stack holds at most this one entry until onBackPressed resets
			// count to 1.
			if (count == 1)
				fragmentTransaction.addToBackStack("goal_other");

			count++;
			fragmentTransaction.commit();
			// Running the transaction now attaches mFragment before the method returns, so the
			// instanceof checks that follow reach the fragment that is actually shown.
			fragmentManager.executePendingTransactions();

			mDrawerLeftList.setItemChecked(index, true);
		}
		mDrawerLayout.closeDrawer(mDrawerLeftList);
	}

	private void setHeaderForGoalFrag() {
		blestatustext.setVisibility(View.VISIBLE);

		findViewById(R.id.iv_arrow_left).setVisibility(View.VISIBLE);
		// The right arrow appears only when the user has moved back from today. Otherwise it keeps
		// whatever visibility setData last gave it.
		if (daysBack > 0)
			findViewById(R.id.iv_arrow_right).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
		ivSync.setVisibility(View.VISIBLE);
		if (inProgress)
			startAnimation();
		findViewById(R.id.tv_titlestepsleaderboard).setVisibility(View.GONE);
		findViewById(R.id.tv_title_setting).setVisibility(View.GONE);
		findViewById(R.id.tv_title_device).setVisibility(View.GONE);
		findViewById(R.id.tv_titleprofile).setVisibility(View.GONE);

		ivSyncDevice.clearAnimation();
		ivSyncDevice.setVisibility(View.GONE);
		findViewById(R.id.tv_titlemyprofile).setVisibility(View.GONE);
		findViewById(R.id.iveditProfile).setVisibility(View.GONE);

	}

	private void setHeaderForDeviceFrag() {
		hideStatus();
		findViewById(R.id.iv_arrow_left).setVisibility(View.GONE);
		findViewById(R.id.iv_arrow_right).setVisibility(View.GONE);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		findViewById(R.id.tv_title_setting).setVisibility(View.GONE);
		findViewById(R.id.tv_titleprofile).setVisibility(View.GONE);

		ivSync.clearAnimation();
		ivSync.setVisibility(View.GONE);
		findViewById(R.id.tv_titlestepsleaderboard).setVisibility(View.GONE);
		findViewById(R.id.tv_title_device).setVisibility(View.GONE);
		findViewById(R.id.ivBleStatusDevice).setVisibility(View.GONE);
		findViewById(R.id.tv_titlemyprofile).setVisibility(View.GONE);
		findViewById(R.id.iveditProfile).setVisibility(View.GONE);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		blestatustext.setVisibility(View.GONE);

	}

	private void setHeaderForMyProfile() {
		hideStatus();
		blestatustext.setVisibility(View.GONE);
		findViewById(R.id.iv_arrow_left).setVisibility(View.GONE);
		findViewById(R.id.iv_arrow_right).setVisibility(View.GONE);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		ivSync.clearAnimation();
		ivSync.setVisibility(View.GONE);
		ivSyncDevice.setVisibility(View.GONE);
		findViewById(R.id.tv_titlestepsleaderboard).setVisibility(View.GONE);
		findViewById(R.id.tv_title_device).setVisibility(View.GONE);
		findViewById(R.id.tv_title_setting).setVisibility(View.GONE);
		findViewById(R.id.tv_titleprofile).setVisibility(View.GONE);
		findViewById(R.id.tv_titlemyprofile).setVisibility(View.VISIBLE);
		findViewById(R.id.iveditProfile).setVisibility(View.VISIBLE);
	}

	private void setHeaderForLeaderboard() {
		hideStatus();
		findViewById(R.id.iv_arrow_left).setVisibility(View.GONE);
		findViewById(R.id.iv_arrow_right).setVisibility(View.GONE);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		ivSync.clearAnimation();
		ivSync.setVisibility(View.GONE);
		ivSyncDevice.setVisibility(View.GONE);
		findViewById(R.id.tv_title_device).setVisibility(View.GONE);
		findViewById(R.id.tv_title_setting).setVisibility(View.GONE);
		findViewById(R.id.tv_titleprofile).setVisibility(View.GONE);

		findViewById(R.id.tv_titlemyprofile).setVisibility(View.GONE);

		findViewById(R.id.tv_titlestepsleaderboard).setVisibility(View.VISIBLE);

		findViewById(R.id.iveditProfile).setVisibility(View.GONE);
	}

	private void setHeaderForSettingFrag() {
		hideStatus();
		findViewById(R.id.iv_arrow_left).setVisibility(View.GONE);
		findViewById(R.id.iv_arrow_right).setVisibility(View.GONE);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		ivSync.clearAnimation();
		ivSync.setVisibility(View.GONE);
		ivSyncDevice.clearAnimation();
		ivSyncDevice.setVisibility(View.GONE);
		findViewById(R.id.tv_titlestepsleaderboard).setVisibility(View.GONE);

		findViewById(R.id.tv_title_device).setVisibility(View.GONE);
		findViewById(R.id.tv_title_setting).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_titleprofile).setVisibility(View.GONE);
		findViewById(R.id.tv_titlemyprofile).setVisibility(View.GONE);
		findViewById(R.id.iveditProfile).setVisibility(View.GONE);

	}

	@Override
	public void onBackPressed() {
		// With an empty back stack, the default behaviour applies. When a screen other than the
		// goal fragment is shown, the app returns to goal. When goal itself is shown, the activity
		// finishes.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			super.onBackPressed();
		} else if (getSupportFragmentManager().findFragmentByTag("goal") != getSupportFragmentManager()
				.findFragmentById(R.id.content_frame)) {
			
			
		if(mFragment instanceof MyProfileFragment){
			changeEditImage();
		}
			
			
			// Resetting listSelectedItem to 1 makes a later drawer tap on goal a no-op. Resetting
			// count to 1 makes the next switch record a new "goal_other" entry.
			listSelectedItem = 1;
			count = 1;
			mFragment = getSupportFragmentManager().findFragmentByTag("goal");

			// The pop is asynchronous, and screens reached after the first switch were committed
			// without back-stack entries. removeCurrentFragment therefore queues the removal of
			// the fragment now in the frame as well.
			getSupportFragmentManager().popBackStack("goal_other",
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			removeCurrentFragment();
			setHeaderForGoalFrag();
		} else {
			finish();
		}
	}

	private void removeCurrentFragment() {

		FragmentTransaction xfragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		Fragment currentFrag = getSupportFragmentManager().findFragmentById(
				R.id.content_frame);
		if (currentFrag != null)
			xfragmentTransaction.remove(currentFrag);
		// The transaction is committed even when the frame is empty, in which case it removes
		// nothing.
		xfragmentTransaction.commit();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored. So if the user declines to turn on
		// Bluetooth, neither the session nor the scan starts.
		if (resultCode == RESULT_OK) {
			// The user turned on Bluetooth after checkBluetoothIsEnabled asked. This continues the
			// same steps that the already-enabled branch runs.
			if (requestCode == REQUEST_ENABLE_BT) {
				StartSyncingWithBle();
				startScanningBledevice();
			} else if (requestCode == 2) {
				// Request codes 1, 2 and 3 are forwarded only while the profile editor is shown,
				// and are dropped on any other screen.
				if (mFragment instanceof MyProfileFragment) {
					mFragment.onActivityResult(requestCode, resultCode, data);
				}
			}

			else if (requestCode == 1) {
				if (mFragment instanceof MyProfileFragment) {
					mFragment.onActivityResult(requestCode, resultCode, data);
				}
			}

			else if (requestCode == 3) {
				if (mFragment instanceof MyProfileFragment)
					mFragment.onActivityResult(requestCode, resultCode, data);
			}

		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// context was set in onResume, and the same intent class is used here to stop the service.
		Intent vrIntentService = new Intent(context, MyService.class);
		stopService(vrIntentService);

		stopSyncingWithBle();
		stopScanningBledevice();
		// The shared helper is released and nulled here, so the next user of
		// Constants.databaseHelper must create it again.
		if (Constants.databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			Constants.databaseHelper = null;
		}

		unregisterReceiver(checkMymoReceiver);
		unregisterReceiver(goToGoalFragReceiver);

	}

	/**
	 * At most one pedometer session is held. It is replaced in startSyncingWithBleDevice and
	 * destroyed in stopSyncingWithBle and in goToGoalFrag(true).
	 */
	public MainActivity mMainActivity;

	private void stopSyncingWithBle() {
		if (mMainActivity != null)
			mMainActivity.onDestroy();
		mMainActivity = null;
	}

	@Override
	protected void onPause() {
		super.onPause();

		isActivityPause = true;

		stopAnimation();

	}

	@Override
	public void success(List<Integer> steps, List<Long> timestamp,
			List<Double> met, List<Double> cal, String serialNo) {
		inProgress = false;

		// The formatted time is both stored in preferences and shown, so initViews displays it
		// again on the next start.
		String lastSyncTime = setLastSyncTime();
		preferences.setLastSyncingPM(lastSyncTime);
		tvLastSynctime.setText(getString(R.string.last_Synced) + " "
				+ lastSyncTime);

		stopAnimation();

		blestatustext.setText("Sync 100% complete");

		// With a network connection the status turns green; without one it turns blue.
		if (CheckConnection.isConnection(HomeActivity.this)) {
			setDataToStatusBar(R.drawable.connected_green_icon,
					getString(R.string.mymoonlyConnect),
					getResources().getColor(R.color.tooltipGreen));
		} else {
			setDataToStatusBar(R.drawable.alert_blue_icon,
					getString(R.string.mymodisConnect2),
					getResources().getColor(R.color.tooltipBlue));
		}

		// On the goal screen the fragment receives the readings. On any other screen they are
		// written straight to the database by savePMDatatoDb.
		if (mFragment instanceof GoalFragment)
			((GoalFragment) mFragment).setStepCount(steps, timestamp, met, cal,
					serialNo);
		else
			savePMDatatoDb(steps, timestamp, met, cal);

		if (inProgress == false) {
			// The delayed Runnable clears the progress text on the UI thread 2000 ms after the
			// sync completes.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Handler h = new Handler();
					h.postDelayed(new Runnable() {

						@Override
						public void run() {

							blestatustext.setText("");

						}
					}, 2000);

				}
			});

		}

	}

	/**
	 * Builds one steps row and one calorie row for each timestamp, walking from the last index
	 * down to 0. For three readings the indices are 2, 1, 0, so the lists come out in reverse
	 * order. The steps and cal lists must be at least as long as timestamp. Empty input produces
	 * empty lists.
	 */
	private void savePMDatatoDb(List<Integer> steps, List<Long> timestamp,
			List<Double> met, List<Double> cal) {

		int i = 0;
		i = timestamp.size() - 1;

		List<StepsBeans> mListSteps = new ArrayList<StepsBeans>();
		List<CaloryBeans> mListCalory = new ArrayList<CaloryBeans>();

		for (; i > -1; i--) {
			StepsBeans stepsBeans = new StepsBeans(steps.get(i),
					preferences.getUserId(), timestamp.get(i), false);

			CaloryBeans caloryBeans = new CaloryBeans(timestamp.get(i),
					cal.get(i), false, preferences.getUserId());

			mListCalory.add(caloryBeans);
			mListSteps.add(stepsBeans);
		}
		if (Constants.databaseHelper != null) {
			Constants.databaseHelper.setSteps(mListSteps);
			Constants.databaseHelper.setCalory(mListCalory);

		}

	}

	@Override
	public void error(String error) {

		inProgress = false;
		// the sync stopped: the icon stops and the bar shows the session as before it began
		stopAnimation();
		setDataToStatusBar(R.drawable.connected_green_icon,
				getString(R.string.mymoonlyConnect),
				getResources().getColor(R.color.tooltipGreen));

	}

	@Override
	public void rssiValue(int rssi) {

	}

	@Override
	public void noSteps() {

		// Same clean-up as success, but no data is stored and the progress text is cleared at
		// once.
		inProgress = false;
		stopAnimation();
		if (CheckConnection.isConnection(HomeActivity.this)) {
			setDataToStatusBar(R.drawable.connected_green_icon,
					getString(R.string.mymoConnect),
					getResources().getColor(R.color.tooltipGreen));
			blestatustext.setText("");
		} else {
			setDataToStatusBar(R.drawable.alert_blue_icon,
					getString(R.string.mymodisConnect2),
					getResources().getColor(R.color.tooltipBlue));

		}

		blestatustext.setText("");

	}

	/**
	 * Joins a "ddMMM yy" date, the localized "at" string and a 12-hour "hh:mm a" time, all in the
	 * default locale. For example, a quarter past three in the afternoon prints as "03:15 PM" in
	 * an English locale.
	 */
	private String setLastSyncTime() {

		Calendar cal = Calendar.getInstance();
		String pattern = "ddMMM yy";
		String timePattern = "hh:mm a";

		SimpleDateFormat sdf = new SimpleDateFormat(pattern,
				Locale.getDefault());
		SimpleDateFormat stf = new SimpleDateFormat(timePattern,
				Locale.getDefault());
		String date = sdf.format(cal.getTime());
		String time = stf.format(cal.getTime());

		String dateTime = date + " " + getString(R.string.at) + " " + time;

		return dateTime;

	}

	private void setDataToStatusBar(int image, String statusText, int color) {
		ivSync.setImageResource(image);
		tvConnection.setText(statusText);
		tvConnection.setTextColor(color);
	}

	/**
	 * Only makes arrows visible. Passing false leaves an arrow's current visibility as it is.
	 */
	public void setVisiblityOfArrowbuttons(boolean left, boolean right) {

		if (left)
			findViewById(R.id.iv_arrow_left).setVisibility(View.VISIBLE);
		if (right)
			findViewById(R.id.iv_arrow_right).setVisibility(View.VISIBLE);

	}

	/**
	 * Each call restarts the rotation and, during a sync, shows the current percentage before
	 * raising it. Starting at 0, the shown values go 0, 2, 4 and so on to 96. The count then
	 * becomes 98 and stays there, because the step is skipped from 97 upward.
	 */
	private void startAnimation() {

		ivSync.startAnimation(animation);

		if (inProgress) {

			blestatustext.setText("syncing " + blestatuscount + "%");

			if (blestatuscount < 97) {
				blestatuscount = blestatuscount + 2;
			}

		}
	}

	private void stopAnimation() {
		ivSync.clearAnimation();
	}

	/**
	 * month is zero-based, as Calendar.set expects. Milliseconds stay at the current value. For
	 * example, if the chosen day started two days earlier and it is now 14:00, diff is 2 days and
	 * 14 h, and the division truncates that to 2. Today's date gives 0, and dates in the future
	 * are ignored.
	 */
	public void setDate(int year, int month, int date) {

		Calendar nowCalendar = Calendar.getInstance();

		Calendar mCalendar = Calendar.getInstance();

		mCalendar.set(year, month, date, 0, 0, 0);

		long nowMilliSec = nowCalendar.getTimeInMillis();
		long selectedDateMillis = mCalendar.getTimeInMillis();

		if (selectedDateMillis < nowMilliSec) {
			long diff = nowMilliSec - selectedDateMillis;
			long difference = diff / (24 * 60 * 60 * 1000);
			// Dates further back than mTotalDays only show the no-more-data toast.
			if (difference <= mTotalDays) {
				HomeActivity.this.daysBack = (int) difference;
				setData();
			} else {
				Toast.makeText(HomeActivity.this,
						getString(R.string.noMorePriData), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	private ImageView ivSyncDevice;

	private LeScanCallback leScanCallback;

	private Context context;

	public void startAnimationForDeviceScan() {

		ivSyncDevice.startAnimation(animation);

	}

	public void stopAnimationForDeviceScan() {
		ivSyncDevice.clearAnimation();
	}

	public void retrieveUserBasicInfo() {
		// Reads the helper directly, so Constants.databaseHelper must already be set. onCreate
		// guarantees this.
		List<PersonalDataBean> list = Constants.databaseHelper
				.getPersonalData();
		List<AddGoalBean> glist = Constants.databaseHelper.getGoal();

		try {
			if (list != null && list.size() > 0) {
				// Only the first stored profile row is used.
				PersonalDataBean mPersonalDataBean = list.get(0);
				// The stored step length is divided by 100, so "70" gives 0.7; one that is no
				// number takes the 0.6 used when no profile is stored.
				try {
					stepLeninMeter = Double.parseDouble(mPersonalDataBean
							.getSteplen()) / 100;
				} catch (RuntimeException e) {
					stepLeninMeter = 0.6;
				}
				if (Constants.databaseHelper != null) {
					EvlemexPreferences preferences = EvlemexPreferences
							.getEvlemexPreference(HomeActivity.this);

					// The newest scale record for the user takes priority over the profile weight
					// when one exists.
					bean = Constants.databaseHelper.getScale(preferences
							.getUserId());

					if (bean != null)
						weight = bean.getWeight();

					else
						weight = mPersonalDataBean.getWeight();

				}

				else
					weight = mPersonalDataBean.getWeight();

				bodyFat = mPersonalDataBean.getBodyfat();
				bdate = mPersonalDataBean.getbDate();
				height = mPersonalDataBean.getHeight();
				gender = mPersonalDataBean.getGender();

				// A null gender is replaced by "0".
				if (gender == null)
					gender = "0";
				// Heights or weights stored as "0" are replaced by defaults: 168 and 65 for gender
				// "0", and 164 and 56 for any other gender.
				if (gender.equals("0")) {
					if (height.equals("0"))
						height = "168";
					if (weight.equals("0"))
						weight = "65";
				} else {
					if (height.equals("0"))
						height = "164";
					if (weight.equals("0"))
						weight = "56";
				}
			} else {
				stepLeninMeter = 0.6;
				gender = "0";
				height = "168";
				weight = "65";
			}

			if (glist != null && glist.size() > 0) {
				AddGoalBean goalBean = glist.get(0);
				// target is a short, so a stored step goal above 32767 throws here. Like any
				// exception in this block it is swallowed and skips the rest, leaving calories,
				// distance, goalWeight and evlemexTarget unchanged.
				target = Short.parseShort(goalBean.getSteps());
				calories = Integer.parseInt(goalBean.getCalories());
				distance = goalBean.getDistance();
				goalWeight = goalBean.getWeight();
			} else {
				goalWeight = "65";
			}

			Calendar cal = Calendar.getInstance(Locale.getDefault());
			// These times are in seconds. monthFromNow lies 2,592,000 s, which is 30 days, before
			// nowtime.
			long nowtime = cal.getTimeInMillis() / 1000;
			long monthFromNow = nowtime - (30 * 24 * 60 * 60);

			evlemexTarget = new Helper().getTotalStepsTarget(
					preferences.getUserId(), monthFromNow, nowtime);
		} catch (Exception e) {

		}

	}

	@Override
	public void connected() {
		// connectMymo is set only by startSyncingWithBleDevice. Before that call, a connection
		// event is ignored.
		if (connectMymo != null) {
			connectMymo.movetonext();
		}

	}

	@Override
	public void processing() {
		inProgress = true;
		// The rotation is stopped and then restarted only on the goal screen. Each restart also
		// advances the shown percentage by one step.
		stopAnimation();
		setDataToStatusBar(R.drawable.synch_yellow_icon,
				getString(R.string.device_sync), getResources()
						.getColor(R.color.yellow_tooltip));

		if (mFragment instanceof GoalFragment)
			startAnimation();
	}

	@Override
	public void onFirstCall() {
		EvlemexPreferences.getEvlemexPreference(this).getFirstTime();
	}

	/**
	 * Request code for the enable-Bluetooth intent. onActivityResult matches on it.
	 */
	private final int REQUEST_ENABLE_BT = 23451;
	private final String TAG = HomeActivity.class.getName();

	public void movetonext() {
		if (mFragment instanceof DeviceFragment)
			((DeviceFragment) mFragment).moveTonext();
	}

	public void startScanningBledevice() {
		if (mFragment instanceof DeviceFragment) {
			((DeviceFragment) mFragment).handleVisibility();
			startAnimationForDeviceScan();
		}

		// The adapter is fetched again because stopScanningBledevice sets the field to null after
		// each scan.
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();
		}
		leScanCallback = new LeScanCallback() {

			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi,
					byte[] scanRecord) {

				// Scan results are moved to the UI thread because they update views and read
				// mFragment.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String devicename = device.getName();
						// Only devices whose name contains "PD" are considered. If a device of
						// that type is stored, only the stored serial number is accepted. If none
						// is stored, any such device is reported.
						if (devicename != null
								&& devicename.contains("PD")) {
							if (checkDeviceInDb(devicename)) {
								if (checkDevice(devicename)) {
									setTowerIcon(rssi);

									if (mFragment instanceof DeviceFragment) {

										((DeviceFragment) mFragment)
												.setBleDetails(rssi, devicename);
										stopAnimationForDeviceScan();

									}

								}
							} else {
								setTowerIcon(rssi);
								if (mFragment instanceof DeviceFragment) {

									((DeviceFragment) mFragment).setBleDetails(
											rssi, devicename);
									stopAnimationForDeviceScan();
								}

							}
							// The scan stops at the first device with "PD" in its name, even one
							// rejected by checkDevice.
							stopScanningBledevice();
						}
					}
				});

			}
		};

		bluetoothAdapter.startLeScan(leScanCallback);

	}

	/**
	 * Both fields are nulled after stopping, so a second call does nothing. Any exception from
	 * stopping is ignored.
	 */
	private void stopScanningBledevice() {

		try {
			if (bluetoothAdapter != null && leScanCallback != null) {
				bluetoothAdapter.stopLeScan(leScanCallback);
				bluetoothAdapter = null;
				leScanCallback = null;

			}
		} catch (Exception e) {
		}

	}

	/**
	 * Looks up the stored device by the type derived from the name. It then compares that record's
	 * serial string with the serial parsed from the name, written as a decimal number.
	 */
	public boolean checkDevice(String devicename) {
		Helper helper = new Helper();
		DeviceBean mBean = Constants.databaseHelper.getDevice(helper
				.getDeviceType(devicename));
		long serialNo = helper.getDeviceSerialNumber(devicename);
		if (mBean != null) {
			if (mBean.getSerialNo().equals(serialNo + "")) {
				return true;
			}
		}
		return false;
	}

	public boolean checkDeviceInDb(String devicename) {
		Helper helper = new Helper();
		String devType = helper.getDeviceType(devicename);

		// If the shared helper was released, it is created again here before the lookup.
		if (Constants.databaseHelper != null) {
			if (Constants.databaseHelper.checkDevice(devType))
				return true;
		} else {
			Constants.databaseHelper = OpenHelperManager.getHelper(
					getApplicationContext(), DatabaseHelper.class);
			if (Constants.databaseHelper.checkDevice(devType))
				return true;
		}
		return false;

	}

	private void checkBluetoothIsEnabled() {
		// A disabled adapter leads to the system enable request, which continues in
		// onActivityResult. An enabled adapter, or a null one, goes straight to starting the
		// session and the scan.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {

			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			StartSyncingWithBle();
			startScanningBledevice();
		}

	}

	public void logout() {
		final ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.plz_wt));
		mProgressDialog.show();
		// The network logout runs on a background thread. Local state is cleared on the UI thread
		// after the call returns, whatever it returns.
		new Thread() {
			public void run() {
				new NetworkCall().logout(preferences.getSessionId(), preferences
						.getUserId() + "");

				HomeActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();

						// Login state, ids, user name and picture are cleared from preferences,
						// Facebook is logged out, all seven tables are emptied, and the
						// "activated" key is removed before the login screen opens.
						Constants.MymoConnected = false;

						preferences.setLogin(false);
						preferences.setSessionId("");
						preferences.setUserId(-1);
						preferences.setUsername("");
						preferences.setLoaded(false);
						preferences.setEvlemexProfilePic(null);

						FacebookService facebookService = FacebookService
								.getInstance(HomeActivity.this);
						facebookService.fbLogout();

						if (Constants.databaseHelper == null) {
							Constants.databaseHelper = OpenHelperManager
									.getHelper(getApplicationContext(),
											DatabaseHelper.class);
						}
						Constants.databaseHelper.clearStepstable();
						Constants.databaseHelper.clearCalorytable();
						Constants.databaseHelper.clearPersonalDetailtable();
						Constants.databaseHelper.clearGoaltable();
						Constants.databaseHelper.clearDevicetable();
						Constants.databaseHelper.clearScaletable();
						Constants.databaseHelper.clearScaleSummarytable();
						SharedPreferences prefs = HomeActivity.this
								.getSharedPreferences("wactivate",
										Context.MODE_PRIVATE);
						prefs.edit().remove("activated").commit();

						Intent intent = new Intent(HomeActivity.this,
								LoginOptionActivity.class);
						startActivity(intent);
						new Helper().setActivityBackAnimation(HomeActivity.this);

					}

				});
				super.run();
			};
		}.start();

	}

	public void StartSyncingWithBle() {
		// This call sits outside the try block, so it needs the shared helper to be set.
		DeviceBean deviceBean = Constants.databaseHelper.getDevice("101");
		try {
			if (deviceBean != null) {
				// An existing session is kept as it is, so repeated calls do not create a second
				// one.
				if (mMainActivity == null) {
					mMainActivity = new MainActivity(HomeActivity.this, this,
							evlemexTarget, stepLeninMeter, weight);
					mMainActivity.setPedometerSerialNo(deviceBean
							.getSerialNo());
					setDataToStatusBar(R.drawable.connected_green_icon,
							getString(R.string.mymoonlyConnect),
							getResources().getColor(R.color.tooltipGreen));
				}
			} else {
				// Without a stored device, the status turns red, any sync state is cleared and a
				// toast is shown.
				setDataToStatusBar(R.drawable.alert_red_icon,
						getString(R.string.mymodisConnect1), getResources()
								.getColor(R.color.tooltipRed));
				inProgress = false;
				stopAnimation();
				Toast.makeText(HomeActivity.this, getString(R.string.noPedo),
						Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {

		}

	}

	private ConnectMymo connectMymo;

	/**
	 * Unlike StartSyncingWithBle, this always destroys any current session and builds a new one
	 * with the given serial. The object passed in receives the later connected() call.
	 */
	public void startSyncingWithBleDevice(ConnectMymo conn, String serial) {
		connectMymo = conn;
		try {
			if (mMainActivity != null) {
				mMainActivity.onDestroy();

				mMainActivity = null;
			}
			// Always true at this point, because the block above has already cleared any earlier
			// session.
			if (mMainActivity == null) {
				mMainActivity = new MainActivity(HomeActivity.this, this,
						evlemexTarget, stepLeninMeter, weight);
				mMainActivity.setPedometerSerialNo(serial);
				mMainActivity.setPause(false);
				mMainActivity.setFirstTime(true);
				mMainActivity.resetTimer();
				setDataToStatusBar(R.drawable.connected_green_icon,
						getString(R.string.mymoonlyConnect),
						getResources().getColor(R.color.tooltipGreen));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Runs only with a network connection. The task receives the user id, the session id and the
	 * scale data, in that order.
	 */
	private void syncScaleData(String scale_data) {

		if (CheckConnection.isConnection(HomeActivity.this)) {

			String userId = Integer.toString(preferences.getUserId());
			new SyncScaleDataAsync()
					.execute(userId, preferences.getSessionId() + "",
							scale_data);

		}

	}

	/**
	 * Posts one delayed text update for each value from start to end. The delay is
	 * round(interpolation(count / difference) × 100) × count ms. For 0 to 50, count 25 gives 1 −
	 * 0.5^1.6 ≈ 0.67, so 67 × 25 = 1675 ms, and count 50 gives 5000 ms. If initialValue is larger,
	 * the shown value is initialValue − count, so the text counts down.
	 */
	public void animateTextView(int initialValue, int finalValue,
			final TextView textview) {

		DecelerateInterpolator decelerate = new DecelerateInterpolator(0.8f);
		int start = Math.min(initialValue, finalValue);
		int end = Math.max(initialValue, finalValue);
		int difference = Math.abs(finalValue - initialValue);
		Handler handler = new Handler();
		for (int count = start; count <= end; count++) {
			int time = Math.round(decelerate
					.getInterpolation(((float) count) / difference) * 100)
					* count;
			final int finalCount = initialValue > finalValue ? initialValue
					- count : count;

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					textview.setText(finalCount + " %");

				}
			}, time);

		}
	}

	private void syncUserProfileStatsData() {

		// Runs only with a network connection. Its only caller is switchFragment, when it creates
		// a new profile fragment.
		if (CheckConnection.isConnection(HomeActivity.this)) {

			String userId = Integer.toString(preferences.getUserId());
			new GetUserProfileStats(HomeActivity.this, preferences.getUserId())
					.execute();

		}

	}

	public void removeMymo() {
		if (mFragment instanceof DeviceFrag)
			((DeviceFrag) mFragment).removeMymo();

	}

	/**
	 * Always switches to the goal screen. When status is true, the pedometer session is also
	 * destroyed.
	 */
	public void goToGoalFrag(boolean status) {
		isMymoRemoved = status;

		selectItem(1);

		if (status && mMainActivity != null) {
			mMainActivity.onDestroy();

			mMainActivity = null;

		}

	}

}
