package com.evlemex.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.R;
import com.evlemex.beans.StepsBeans;

import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Screen, device, date and number helpers shared by the app. Step and calorie timestamps are in
 * epoch seconds; stored dates (birth dates) are yyyy-MM-dd, server history dates
 * yyyy-MM-dd HH:mm:ss, both local time.
 */
public class Helper {

	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
	/** Daily steps of the Evlemex goal before any history (GoalFragment's distance goal uses it). */
	private static final int BASE_STEPS_TARGET = 3000;
	private static final String STORED_DATE = "yyyy-MM-dd";
	private static final String SHOWN_DATE = "dd MMM yyyy";

	public void setTypeface(String fontFile, TextView textView, Activity activity) {
		textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontFile));
	}

	/** The transition to a screen just started; the caller finishes itself if it should. */
	public void setActivityForwardAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/** Closes the screen with the back transition. */
	public void setActivityBackAnimation(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	public void hidekeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void showKeyBoard(Activity activity) {
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void showNoInternetToast(Context context) {
		Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
	}

	/** For the devices that the app does not support yet. */
	public static void showToast(Context context) {
		Toast.makeText(context, "Coming soon", Toast.LENGTH_SHORT).show();
	}

	/** The phone's IMEI as the gateway uploads with it (the soft IMEI where the phone has none). */
	public String getImei(Context context) {
		return Utils.getIMEI(context);
	}

	/** The complete local name (AD type 0x09) of a BLE advertisement, or null. */
	public String getBleDeviceName(byte[] scanRecord) {
		int i = 0;
		while (i < scanRecord.length) {
			int len = scanRecord[i] & 0xFF;
			if (len == 0 || i + len >= scanRecord.length)
				break;
			if (scanRecord[i + 1] == 0x09)
				return new String(scanRecord, i + 2, len - 1, Charset.forName("UTF-8"));
			i += len + 1;
		}
		return null;
	}

	/** The decoded serial number of a Mymo named "PD-<hex>", or -1. */
	public long getDeviceSerialNumber(String bleName) {
		return HMM_api.BLE_getSerialFromDeviceName(bleName,
				HMM_api.BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_PM);
	}

	/** "101", the pedometer's type code, for a Mymo name; "" for any other device. */
	public String getDeviceType(String bleName) {
		return HMM_api.BLE_getDeviceFromDeviceName(bleName).getType()
				== HMM_api.BLE_DEVICE_TYPE.DEVICE_TYPE_BLE_PM ? "101" : "";
	}

	public String getDateFromMillis(long millis) {
		return new SimpleDateFormat(STORED_DATE, Locale.US).format(millis);
	}

	public long getTodayTimeInMilliSec() {
		return System.currentTimeMillis();
	}

	/** Now, or the start of today, in seconds. */
	public long getTodayTimeInSec(boolean startOfDay) {
		long now = System.currentTimeMillis();
		return startOfDay ? getTodayTimeInSec(now, 0, 0, 0) : now / 1000;
	}

	/** The given time of the day that contains millis, in seconds. */
	public long getTodayTimeInSec(long millis, int hour, int min, int sec) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, sec);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() / 1000;
	}

	/** Whole days in a span of milliseconds, rounded up. */
	public int getDaysFromMillis(long millis) {
		return (int) Math.ceil((double) millis / DAY_MILLIS);
	}

	/** The header text of a past day, as HomeActivity shows it. */
	public String setDate(long millis) {
		return new SimpleDateFormat("MMM d, yy", Locale.getDefault()).format(millis);
	}

	/** A history date of the server (yyyy-MM-dd HH:mm:ss) in epoch seconds, 0 if unreadable. */
	public long convertDateToMillis(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** A stored date (yyyy-MM-dd) as shown (dd MMM yyyy); unreadable text comes back as is. */
	public String changeDateFormat(String stored) {
		return convert(stored, STORED_DATE, SHOWN_DATE);
	}

	public String changeDateFormat(String pattern, int day, int month, int year) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}

	/** A shown date (dd MMM yyyy) back to the stored form. */
	public String changeDateFormat2(String shown) {
		return convert(shown, SHOWN_DATE, STORED_DATE);
	}

	private String convert(String date, String from, String to) {
		try {
			return new SimpleDateFormat(to, Locale.US).format(
					new SimpleDateFormat(from, Locale.US).parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	public String getFormatNumber(double number, int decimals) {
		return String.format(Locale.getDefault(), "%." + decimals + "f", number);
	}

	/** A count with the grouping separators of the app's locale, e.g. 12,345. */
	public String changeNumber(long number, Context context) {
		return NumberFormat.getIntegerInstance(
				context.getResources().getConfiguration().locale).format(number);
	}

	/** value as a percentage of target, 0 for a target of 0. */
	public int getPercentage(long value, long target) {
		return target == 0 ? 0 : (int) (value * 100 / target);
	}

	/**
	 * The Evlemex daily steps target: the user's average steps per recorded day between fromSec
	 * and toSec, and at least BASE_STEPS_TARGET.
	 */
	public int getTotalStepsTarget(int userId, long fromSec, long toSec) {
		List<StepsBeans> days = Constants.databaseHelper.getStepsGroupBy(userId, fromSec, toSec);
		if (days == null || days.isEmpty())
			return BASE_STEPS_TARGET;
		long steps = 0;
		for (StepsBeans bean : Constants.databaseHelper.getSteps(userId, fromSec, toSec))
			steps += bean.getSteps();
		return (int) Math.max(BASE_STEPS_TARGET, steps / days.size());
	}

	/**
	 * Resting calories (BMR) of the day that contains timeMillis: the whole day for a past day,
	 * the part until now for today. Katch-McArdle when the body fat (%) is known, else
	 * Mifflin-St Jeor; gender "0" is male. 0 when a value cannot be read.
	 */
	public double calculateCalories(String height, String weight, String birthDate,
			double bodyFat, String gender, long timeMillis) {
		try {
			double kg = Double.parseDouble(weight);
			double bmr = bodyFat > 0 ? 370 + 21.6 * kg * (1 - bodyFat / 100)
					: 10 * kg + 6.25 * Double.parseDouble(height)
							- 5 * getAge(birthDate, timeMillis) + ("0".equals(gender) ? 5 : -161);
			long dayStart = getTodayTimeInSec(timeMillis, 0, 0, 0) * 1000;
			double part = (System.currentTimeMillis() - dayStart) / (double) DAY_MILLIS;
			return bmr * Math.max(0, Math.min(1, part));
		} catch (Exception e) {
			return 0;
		}
	}

	private int getAge(String birthDate, long timeMillis) throws ParseException {
		Calendar birth = Calendar.getInstance();
		birth.setTime(new SimpleDateFormat(STORED_DATE, Locale.US).parse(birthDate));
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(timeMillis);
		int age = day.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (day.get(Calendar.MONTH) * 100 + day.get(Calendar.DATE)
				< birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DATE))
			age--;
		return age;
	}
}
