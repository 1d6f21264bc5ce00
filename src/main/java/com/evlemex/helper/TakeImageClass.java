/*
 * Drives a three-step picture flow: getImagePickerDialog starts the camera or the gallery, and the
 * owning activity must forward its onActivityResult here. Each OK result moves the flow on, first
 * to cropping and then to recording the cropped file. Both files have fixed names in the app's
 * external files folder, so every new capture or crop replaces the previous one. A cancel at any
 * step stops the flow and leaves sImagePath as it was.
 */
package com.evlemex.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.R;
import com.evlemex.cropper.CropOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user take a picture with the camera (request 1) or pick one from the gallery
 * (request 2), then crops it square with an installed crop app (request 3). The activity's
 * onActivityResult hands the three results back here; after the crop, sImagePath holds the
 * picture's file.
 */
public class TakeImageClass {

	/**
	 * This field is static so any screen can read it after the crop. It is null until the first
	 * finished crop, and holds the same path after each later crop.
	 */
	public static String sImagePath;

	private static final String CROP_ACTION = "com.android.camera.action.CROP";

	private Activity mActivity;

	public TakeImageClass(Activity activity) {
		mActivity = activity;
	}

	private File getFile(String name) {
		return new File(mActivity.getExternalFilesDir(null), name);
	}

	public void getImagePickerDialog(final Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.dlg_camera, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its full picture to this file instead of returning it
						// in the result, which is why request 1 later reads the file and ignores
						// data.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(getFile("profile_capture.jpg")));
						activity.startActivityForResult(intent, 1);
					}
				})
				.setNegativeButton(R.string.dlg_gallery, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						activity.startActivityForResult(intent, 2);
					}
				}).show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			crop(Uri.fromFile(getFile("profile_capture.jpg")));
		} else if (requestCode == 2 && data != null && data.getData() != null) {
			crop(data.getData());
		} else if (requestCode == 3) {
			// The crop app wrote to this file through EXTRA_OUTPUT; only the path is recorded
			// here.
			sImagePath = getFile("profile_crop.jpg").getAbsolutePath();
		}
	}

	/**
	 * Starts the only crop app, or lets the user choose among several.
	 */
	private void crop(Uri picture) {
		final Intent intent = new Intent(CROP_ACTION);
		intent.setDataAndType(picture, "image/*");
		// Asks for a square 300 by 300 JPEG written to profile_crop.jpg rather than returned in
		// the intent (return-data false).
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile("profile_crop.jpg")));

		PackageManager pm = mActivity.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		// When no installed app handles the crop action, a toast is shown and sImagePath stays
		// unchanged.
		if (apps.isEmpty()) {
			Toast.makeText(mActivity, mActivity.getString(R.string.dlg_no_crop),
					Toast.LENGTH_SHORT).show();
			return;
		}
		final List<CropOption> options = new ArrayList<CropOption>();
		for (ResolveInfo app : apps) {
			CropOption option = new CropOption();
			option.title = app.loadLabel(pm);
			option.icon = app.loadIcon(pm);
			// Each option gets its own copy of the crop intent aimed at one app, so the user's
			// choice starts exactly that app.
			option.appIntent = new Intent(intent);
			option.appIntent.setComponent(new ComponentName(app.activityInfo.packageName,
					app.activityInfo.name));
			options.add(option);
		}
		// With one crop app there is nothing to choose, so it starts at once.
		if (options.size() == 1) {
			mActivity.startActivityForResult(options.get(0).appIntent, 3);
			return;
		}
		ArrayAdapter<CropOption> adapter = new ArrayAdapter<CropOption>(mActivity,
				android.R.layout.select_dialog_item, options) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				// The row would otherwise show the option's toString, so the app's label and icon
				// are set here.
				row.setText(getItem(position).title);
				row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, null, null, null);
				return row;
			}
		};
		new AlertDialog.Builder(mActivity).setTitle(R.string.dlg_choose_crop)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.startActivityForResult(options.get(which).appIntent, 3);
					}
				}).show();
	}
}
