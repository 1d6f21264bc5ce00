/*
 * Shows the devices screen with four device icons, of which only the first reacts to signal
 * strength. setBleDetails stores a signal strength and a device name, brightens the first icon,
 * picks a signal icon and shows or hides the connect button. handleVisibility resets the screen to
 * the dimmed, inactive state. Tapping connect with a negative signal shows dialog number 6 with a
 * serial number derived from the device name. moveTonext opens HomeActivity with the signal, a
 * fixed display name and the device name as the address. onResume consumes the shared
 * Constants.MymoConnected flag to mark the device connected and start syncing.
 */
package com.evlemex.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.HomeActivity;
import com.evlemex.R;
import com.evlemex.helper.Constants;
import com.evlemex.helper.Helper;

@SuppressWarnings("static-access")
public class DeviceFragment extends Fragment implements View.OnClickListener {

	private String TAG = DeviceFragment.class.getName();
	private Button mBtnConnect;
	private ImageView mIVMymo, mIVweight, mIvBeat, mIvtile;

	/**
	 * Device name from the last setBleDetails call; moveTonext sends it as the address.
	 */
	private String deviceName;
	/**
	 * Last signal strength. It starts at 0, which setTowerIcon shows as inactive and the connect
	 * check rejects.
	 */
	private int rssiPM;

	private ImageView iv_mymo_signal;
	private TextView tvMymoStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.devices, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared at once, so the status update and the sync start happen only once
		// each time the flag is set.
		if(Constants.MymoConnected){
			
			Constants.MymoConnected = false;
			tvMymoStatus.setText(getString(R.string.connected));
			((HomeActivity) getActivity()).StartSyncingWithBle();
			mBtnConnect.setVisibility(View.GONE);
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mIVMymo = (ImageView) view.findViewById(R.id.iv_mymo);
		mIVweight = (ImageView) view.findViewById(R.id.iv_myweigh);
		mIvBeat = (ImageView) view.findViewById(R.id.iv_beat);
		mIvtile = (ImageView) view.findViewById(R.id.iv_tile);
		mBtnConnect = (Button) view.findViewById(R.id.btn_connect);

		// All four icons start dimmed to 30% opacity until a signal is reported.
		mIVMymo.setAlpha(0.3F);
		mIVweight.setAlpha(0.3F);
		mIvBeat.setAlpha(0.3F);
		mIvtile.setAlpha(0.3F);

		tvMymoStatus = (TextView) view.findViewById(R.id.tvMymoStatus);
		Typeface typefaceLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/futralt_bt.ttf");
		tvMymoStatus.setTypeface(typefaceLight);

		view.findViewById(R.id.btnDone).setVisibility(View.GONE);
		view.findViewById(R.id.rl_header).setVisibility(View.GONE);

		iv_mymo_signal = (ImageView) view.findViewById(R.id.iv_mymo_signal);

		Typeface typeface2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/futuram1.ttf");

		// Registering click listeners

		TextView tv_mymo = (TextView) view.findViewById(R.id.tv_mymo);
		TextView tv_weight = (TextView) view.findViewById(R.id.tv_myweigh);
		TextView tv_beat = (TextView) view.findViewById(R.id.tv_beat);
		TextView tv_tile = (TextView) view.findViewById(R.id.tv_tile);

		tv_mymo.setTypeface(typeface2);
		tv_weight.setTypeface(typeface2);
		tv_beat.setTypeface(typeface2);
		tv_tile.setTypeface(typeface2);

		view.findViewById(R.id.iv_mymo).setOnClickListener(this);
		view.findViewById(R.id.iv_myweigh).setOnClickListener(this);
		view.findViewById(R.id.iv_beat).setOnClickListener(this);
		view.findViewById(R.id.iv_tile).setOnClickListener(this);
		view.findViewById(R.id.btn_connect).setOnClickListener(this);

	}

	/**
	 * Must run after onViewCreated, because setTowerIcon writes to the views found there.
	 */
	public void setBleDetails(int rssi, String devicename) {
		rssiPM = rssi;
		deviceName = devicename;
		setTowerIcon();

	}

	/**
	 * Gives the same inactive look as the last branch of setTowerIcon.
	 */
	public void handleVisibility() {
		mIVMymo.setAlpha(0.3F);
		iv_mymo_signal.setImageResource(R.drawable.signal_icon_default_small);
		iv_mymo_signal.setBackgroundResource(R.drawable.connectivity_bg_inactive_small);
		mBtnConnect.setVisibility(View.GONE);
	}

	/**
	 * Buckets the signal into icons: above -50 (below 0) shows full, -50 to above -70 three bars,
	 * -70 to above -90 two, -90 to above -99 one, and 0 or more, or -99 and lower, inactive. For
	 * example, -65 shows three bars.
	 */
	private void setTowerIcon() {

		// Brightens the icon first; the inactive branch dims it again.
		mIVMymo.setAlpha(1.0F);

		if (rssiPM < 0 && rssiPM > -50) {
			iv_mymo_signal.setImageResource(R.drawable.signal_icon_full_small);
			iv_mymo_signal.setBackgroundResource(R.drawable.connectivity_bg_small);
			mBtnConnect.setVisibility(View.VISIBLE);

		} else if (rssiPM <= -50 && rssiPM > -70) {
			iv_mymo_signal.setImageResource(R.drawable.signal_icon_three_small);
			iv_mymo_signal.setBackgroundResource(R.drawable.connectivity_bg_small);
			mBtnConnect.setVisibility(View.VISIBLE);
		} else if (rssiPM <= -70 && rssiPM > -90) {
			iv_mymo_signal.setImageResource(R.drawable.signal_icon_two_small);
			iv_mymo_signal.setBackgroundResource(R.drawable.connectivity_bg_small);
			mBtnConnect.setVisibility(View.VISIBLE);
		} else if (rssiPM <= -90 && rssiPM > -99) {
			iv_mymo_signal.setImageResource(R.drawable.signal_icon_one_small);
			iv_mymo_signal.setBackgroundResource(R.drawable.connectivity_bg_small);
			mBtnConnect.setVisibility(View.VISIBLE);
		} else {
			mIVMymo.setAlpha(0.3F);
			iv_mymo_signal.setImageResource(R.drawable.signal_icon_default_small);
			iv_mymo_signal.setBackgroundResource(R.drawable.connectivity_bg_inactive_small);
			mBtnConnect.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the first icon does nothing; the other three only show the Helper toast.
		case R.id.iv_mymo:
			break;
		case R.id.iv_tile:
			Helper.showToast(getActivity());
			break;
		case R.id.iv_myweigh:
			Helper.showToast(getActivity());
			break;
		case R.id.iv_beat:
			Helper.showToast(getActivity());
			break;
		case R.id.btn_connect:
			// Only the sign is checked here; a value of 0 or more shows the pm_not toast instead
			// of the dialog.
			if (rssiPM < 0) {
				Helper helper = new Helper();
				// Helper derives the serial number from the device name, and it is passed on as a
				// string.
				long serialNo = helper.getDeviceSerialNumber(deviceName);
				EvlemexDialogFragment evlemexDialogFragment = new EvlemexDialogFragment(getActivity());
				Bundle args = new Bundle();

				args.putInt("dialogNo", 6);
				args.putString("serialNo", serialNo + "");
				evlemexDialogFragment.setArguments(args);
				// The dialog is shown on this fragment's child fragment manager.
				evlemexDialogFragment.show(getChildFragmentManager(), "move to next");

			} else {
				Toast.makeText(getActivity(), getString(R.string.pm_not), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public void moveTonext() {
		Intent in = new Intent(getActivity(), HomeActivity.class);
		Bundle b = new Bundle();
		b.putInt("rssi", rssiPM);
		// "name" carries the fixed mymo label, while the device name goes under "address".
		b.putString("name", getString(R.string.mymo));
		b.putString("address", deviceName);
		in.putExtras(b);
		startActivity(in);
		Helper helper = new Helper();
		helper.setActivityForwardAnimation(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
