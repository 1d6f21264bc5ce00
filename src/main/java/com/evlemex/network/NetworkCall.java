/*
 * Most methods pass name/value pairs to post, which form-encodes them and sends them to the
 * backend base address plus a path. request performs the HTTP exchange and returns the body only
 * for a 2xx status. fetchUserGooglePlusInfo calls request directly, with a bearer token and no
 * body. url resolves the address settings, letting one system property redirect the backend calls.
 * Instances hold no state, so one may be shared or created per call.
 */
package com.evlemex.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.evlemex.EvlemexApplication;
import com.evlemex.R;
import com.evlemex.beans.CaloryBeans;
import com.evlemex.beans.StepsBeans;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blocking calls to the backend (run them off the UI thread). Each returns the response body, or
 * null when the request fails.
 */
public class NetworkCall {
	private static final String TAG = NetworkCall.class.getName();

	/**
	 * A server address setting; the system property evlemex.baseUrl, when set, replaces its base
	 * URL part.
	 */
	public static String url(Context context, int resId) {
		// Example: with base B and a setting B + "user/login", an override O gives O +
		// "/user/login", or O + "user/login" when O ends in "/". Settings that do not begin with B
		// come back unchanged.
		String url = context.getString(resId);
		String base = context.getString(R.string.base_url);
		// The property is read on each call, so setting it at run time affects the next request.
		String override = System.getProperty("evlemex.baseUrl");
		if (override != null && url.startsWith(base)) {
			url = override + (override.endsWith("/") ? "" : "/") + url.substring(base.length());
		}
		return url;
	}

	public String login(String username, String password) {
		return post("user/login", "username", username, "password", password);
	}

	public String socialLogin(String email, String name, String socialId, String provider, String token) {
		return post("user/social", "mail", email, "name", name, "social_id", socialId, "provider", provider,
				"token", token);
	}

	public String signup(String username, String email, String password) {
		return post("user/register", "name", username, "mail", email, "password", password);
	}

	public String logout(String sessid, String userId) {
		return post("user/logout", "sessid", sessid, "uid", userId);
	}

	/** Asks for a password reset of the account with this user name or e-mail. */
	public String forgetPassword(String nameOrMail) {
		// The value is sent under name whether it is a user name or an e-mail.
		return post("user/password", "name", nameOrMail);
	}

	public String saveProfileImage(Bitmap bitmap, String userId, String sessid) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The picture is encoded as JPEG at quality 90, and Base64 without line breaks keeps it in
		// one form value; post then URL-encodes it.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return post("user/picture", "sessid", sessid, "uid", userId, "file",
				Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
	}

	public String getSaveProfile(String sessid, String userId, String gender, String city, String firstname,
			String lastname, String country, String birthdate, String fid) {
		return post("user/profile/save", "sessid", sessid, "uid", userId, "gender", gender, "city", city,
				"firstname", firstname, "lastname", lastname, "country", country, "birthdate", birthdate,
				"fid", fid);
	}

	public String addPersonalDetails(String sessid, String userId, String height, String weight, String steplen) {
		return post("user/health/save", "sessid", sessid, "uid", userId, "height", height, "weight", weight,
				"stepLength", steplen);
	}

	public String addUserGoal(String sessid, String userId, String steps, String calories, String distance,
			String weight, String water) {
		return post("user/goal/save", "sessid", sessid, "uid", userId, "steps", steps, "calories", calories,
				"distance", distance, "weight", weight, "water", water);
	}

	public String getPersonalInfo(String sessid, String userId) {
		return post("user/profile", "sessid", sessid, "uid", userId);
	}

	public String getHealthInfo(String sessid, String userId) {
		return post("user/health", "sessid", sessid, "uid", userId);
	}

	public String getUserGoal(String sessid, String userId) {
		return post("user/goal", "sessid", sessid, "uid", userId);
	}

	public String getHistoryInfo(String sessid, String userId) {
		return post("user/history", "sessid", sessid, "uid", userId);
	}

	public String user_profile_stats(String sessid, String userId) {
		return post("user/stats", "sessid", sessid, "uid", userId);
	}

	public String get_steps_leaderboard(String sessid, String userId) {
		return post("leaderboard/steps", "sessid", sessid, "uid", userId);
	}

	public String getScaleSummary(String sessid, String userId) {
		return post("scale/summary", "sessid", sessid, "uid", userId);
	}

	/** data: a JSON object, or an array of them, with weight, fat, muscle and optionally timestamp (s). */
	public String setScaleData(String sessid, String userId, String data) {
		return post("scale/save", "sessid", sessid, "uid", userId, "data", data);
	}

	public String setTimeZoneForUser(String userId, String sessid, String timeZoneId) {
		return post("user/timezone", "sessid", sessid, "uid", userId, "timezone", timeZoneId);
	}

	public String addImei(String sessid, String imei, int userId) {
		// The numeric user id is sent as its decimal string.
		return post("device/imei", "sessid", sessid, "uid", userId + "", "imei", imei);
	}

	public String addDevice(String sessid, String userId, String serial, String type) {
		return post("device/add", "sessid", sessid, "uid", userId, "serial", serial, "type", type);
	}

	public String updateDevice(String sessid, String userId, String serial, String type) {
		return post("device/update", "sessid", sessid, "uid", userId, "serial", serial, "type", type);
	}

	public String removeDevice(String sessid, String userId, String serial, String type) {
		return post("device/remove", "sessid", sessid, "uid", userId, "serial", serial, "type", type);
	}

	public String getDevices(String sessid, String userId) {
		return post("device/list", "sessid", sessid, "uid", userId);
	}

	public String setPMDeviceData(String userId, String sessid, String type, String imei, String serial,
			List<StepsBeans> steps, List<CaloryBeans> calories) {
		try {
			JSONArray stepsArray = new JSONArray();
			// Steps and calories share one shape, timestamp and points, and each array travels as
			// a JSON string inside a form field.
			for (StepsBeans bean : steps) {
				stepsArray.put(new JSONObject().put("timestamp", bean.getTimestamp()).put("points", bean.getSteps()));
			}
			JSONArray caloriesArray = new JSONArray();
			for (CaloryBeans bean : calories) {
				caloriesArray.put(new JSONObject().put("timestamp", bean.getTimestamp()).put("points", bean.getCalory()));
			}
			return post("pm/upload", "sessid", sessid, "uid", userId, "type", type, "imei", imei, "serial", serial,
					"steps", stepsArray.toString(), "calories", caloriesArray.toString());
		} catch (Exception e) {
			Log.e(TAG, "PM upload", e);
			return null;
		}
	}

	/**
	 * Reads Google's userinfo with the stored Google token, keeps the Google id and e-mail, and
	 * returns the given name (null on failure).
	 */
	public String fetchUserGooglePlusInfo(Activity activity) {
		EvlemexPreferences preferences = EvlemexPreferences.getEvlemexPreference(activity);
		// With no body the request is a GET carrying the token as a bearer header. A failed
		// request gives null, which fails to parse and lands in the catch.
		String res = request(url(activity, R.string.google_userinfo_url), null, preferences.getGpAccessToken());
		try {
			JSONObject info = new JSONObject(res);
			preferences.setGpId(info.getString("id"));
			return new Jsonparser().getGoogleOtherInfo(info, activity);
		} catch (Exception e) {
			Log.e(TAG, "google userinfo", e);
			return null;
		}
	}

	/** POSTs the non-null name/value pairs form-encoded to the backend path. */
	private String post(String path, String... fields) {
		StringBuilder body = new StringBuilder();
		try {
			// fields alternate name and value: post("p", "a", "1", "b", null, "c", "2") sends
			// a=1&c=2, since a null value drops its pair. An odd count reads past the end, which
			// the catch turns into null.
			for (int i = 0; i < fields.length; i += 2) {
				if (fields[i + 1] != null) {
					// Only values are encoded; names go in as given.
					body.append(body.length() > 0 ? "&" : "").append(fields[i]).append('=')
							.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
				}
			}
		} catch (Exception e) {
			return null;
		}
		// The application instance supplies the context, so callers need not pass one.
		return request(url(EvlemexApplication.getInstance(), R.string.base_url) + path, body.toString(), null);
	}

	private String request(String address, String body, String bearer) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			// Waits up to 15 s to connect and 30 s between reads.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Only fetchUserGooglePlusInfo passes a bearer token.
			if (bearer != null) {
				connection.setRequestProperty("Authorization", "Bearer " + bearer);
			}
			// Setting doOutput makes HttpURLConnection send a POST; without a body it stays a GET.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status outside 200–299 returns null without reading the body; for example, 404 /
			// 100 = 4.
			if (connection.getResponseCode() / 100 != 2) {
				Log.e(TAG, address + ": HTTP " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, address, e);
			return null;
		} finally {
			// This runs on every path, including the early null returns, so the connection is
			// always released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
