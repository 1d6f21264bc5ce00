/*
 * Runs the OAuth authorization-code sign-in inside a dialog. onCreate loads the authorization page
 * with the request code as its state, and the WebView client watches every navigation for the
 * redirect address. onRedirect then closes the dialog and hands the code to exchangeCode on a
 * worker thread. exchangeCode blocks on the token request and stores the token, and its boolean
 * result is posted back to the UI thread, where the listener hears onSuccess or onError. The
 * dialog must be shown for onCreate to run and the flow to start.
 */
package com.evlemex.googleplus;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlemex.R;
import com.evlemex.network.NetworkCall;
import com.evlemex.interfaces.GooglePlusListener;
import com.evlemex.preferences.EvlemexPreferences;
import com.evlemex.preferences.SharedPreferencesCredentialStore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Google sign-in: shows the authorization page in a WebView; when it redirects to REDIRECT_URI
 * the code is exchanged for a token, which is kept in EvlemexPreferences, and the listener hears
 * onSuccess(), or onError() when the user refused or the exchange failed.
 */
public class GoogleDialog extends Dialog {

	/**
	 * Gives the address strings and preferences their context, and provides the UI thread that
	 * results are posted to.
	 */
	private Activity mActivity;
	private GooglePlusListener mListener;
	private int mRequestCode;

	public GoogleDialog(Activity activity, GooglePlusListener listener, int requestCode) {
		super(activity);
		mActivity = activity;
		mListener = listener;
		mRequestCode = requestCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String redirect = SharedPreferencesCredentialStore.REDIRECT_URI;
				// Matches the redirect address alone or followed by a path or a query, so an
				// address that only begins with the same characters, such as REDIRECT_URI + "x",
				// is not taken.
				if (url.equals(redirect) || url.startsWith(redirect + "/")
						|| url.startsWith(redirect + "?")) {
					// An answer without a code parameter, as on a refusal, gives null here and
					// ends in onError.
					onRedirect(Uri.parse(url).getQueryParameter("code"));
					// Returning true stops the WebView from loading the redirect address itself;
					// returning false below lets the other sign-in pages load normally.
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		// The request code comes back as the state of the redirect.
		webView.loadUrl(Uri.parse(NetworkCall.url(mActivity, R.string.google_auth_url)).buildUpon()
				.appendQueryParameter("client_id", SharedPreferencesCredentialStore.CLIENT_ID)
				.appendQueryParameter("redirect_uri", SharedPreferencesCredentialStore.REDIRECT_URI)
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("scope", SharedPreferencesCredentialStore.SCOPE)
				.appendQueryParameter("state", String.valueOf(mRequestCode)).build().toString());
	}

	private void onRedirect(final String code) {
		// The dialog is closed before any work, so it is gone on success and failure alike.
		dismiss();
		if (code == null) {
			mListener.onError();
			return;
		}
		// exchangeCode blocks on the network, so it runs off the UI thread, and the listener is
		// called back on the UI thread.
		new Thread() {
			public void run() {
				final boolean ok = exchangeCode(code);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ok)
							mListener.onSuccess();
						else
							mListener.onError();
					}
				});
			}
		}.start();
	}

	/**
	 * Posts the authorization code to the token address and keeps the token it answers.
	 */
	private boolean exchangeCode(String code) {
		try {
			String body = "code=" + URLEncoder.encode(code, "UTF-8")
					+ "&client_id=" + URLEncoder.encode(SharedPreferencesCredentialStore.CLIENT_ID, "UTF-8")
					+ "&client_secret=" + URLEncoder.encode(SharedPreferencesCredentialStore.CLIENT_SECRET, "UTF-8")
					+ "&redirect_uri=" + URLEncoder.encode(SharedPreferencesCredentialStore.REDIRECT_URI, "UTF-8")
					+ "&grant_type=authorization_code";
			HttpURLConnection conn = (HttpURLConnection) new URL(
					NetworkCall.url(mActivity, R.string.google_token_url)).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// getInputStream throws on an HTTP error status, and getString throws when
			// access_token is absent; both end in the catch and return false.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) != -1;) {
				answer.write(buffer, 0, n);
			}
			is.close();
			conn.disconnect();
			String token = new JSONObject(answer.toString("UTF-8")).getString("access_token");
			EvlemexPreferences.getEvlemexPreference(mActivity).setGpAccessToken(token);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
