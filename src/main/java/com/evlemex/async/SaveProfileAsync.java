/*
 * Saves a profile from a fragment behind a progress dialog that cannot be cancelled. If a bitmap
 * was given, it is uploaded first, and the file id and image URL that come back feed into the
 * profile save. The "#data" field of the save response becomes the result. In onPostExecute "1"
 * means success: the bitmap is recycled and MyProfileFragment leaves editing with the new URL.
 */
package com.evlemex.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.evlemex.R;
import com.evlemex.circularimageview.CircularImageView;
import com.evlemex.fragment.MyProfileFragment;
import com.evlemex.image.downloader.ImageLoader;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;

import org.json.JSONObject;

public class SaveProfileAsync extends AsyncTask<String, Void, String> {
	private ProgressDialog dialog;
	private Fragment mFragment;
	private Context mContext;
	private String url;
	private Bitmap bmp;
	/**
	 * The fragment must be attached at construction, because its activity becomes the context for
	 * the dialog and the toast.
	 */
	public SaveProfileAsync(Fragment fragment, Bitmap bitmap,
			CircularImageView imview) {
		mFragment = fragment;
		mContext = mFragment.getActivity();
		bmp = bitmap;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(mContext.getString(R.string.please_wait));
		dialog.setCancelable(false);
		dialog.show();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params) {
		// Stays "-1" when the response does not parse as JSON or lacks "#data", and onPostExecute
		// treats that as failure.
		String error_code = "-1";
		// Without a bitmap, fid and url both stay null and are passed on as null.
		String fid = null;
		if (bmp != null) {
			String resimage = new NetworkCall().saveProfileImage(bmp, params[1],params[0]);
			Jsonparser jsonparser = new Jsonparser(resimage);
			fid = jsonparser.getProfileImagefid();
			url = jsonparser.getProfileImageUrl();
			ImageLoader mLoader = new ImageLoader(mContext);
			// The uploaded image is fetched through ImageLoader only when a URL came back.
			if(url!=null){
				mLoader.getBitmap(url);
			}
		}
		// Parameters are not passed in order: index 4 comes after 5 and 6, and index 7 is never
		// sent.
		String res = new NetworkCall().getSaveProfile(params[0], params[1], params[2], params[3], params[5], params[6], params[4], params[8], fid);
		try {
			JSONObject json = new JSONObject(res);
			error_code = json.getString("#data");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return error_code;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The bitmap is recycled only after the upload has finished, and it cannot be drawn after
		// this.
		if(bmp!=null)
		bmp.recycle();
		
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// The fragment must be a MyProfileFragment for this cast to succeed.
		if (result.equals("1")) {
			((MyProfileFragment) mFragment).disableEditing(url);
		}else{
			Toast.makeText(mContext, mContext.getString(R.string.unabletouppdate), Toast.LENGTH_SHORT).show();
		}
			
	}

}
