/*
 * Keeps process-wide static state: a device identifier and the app settings read from app.xml.
 * loadGlobals runs loadIMEI and then loadSettings_App, and it reports success only when both
 * loaded flags end up set. The identifier is looked up in order: the AppConst fake value, then the
 * telephony device ID, then a locally stored value from ServiceSettingsHelper. If all of these are
 * empty, a dialog activity is launched once per process. Settings are read and written through
 * Settings_Manager, and the URI getters return null until a load has succeeded.
 */
package de.ixbetec.mad.fitmefit.gateway.app.settings;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.ixbetec.mad.fitmefit.gateway.main.DialogImeiActivity;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Settings_App;
import de.ixbetec.mad.fitmefit.gateway.utils.AppConst;
import de.ixbetec.mad.fitmefit.gateway.utils.HMM_FileManager;
import de.ixbetec.mad.fitmefit.gateway.widget.ServiceSettingsHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class HMM_Global_Settings
{
	public static final String TAG = HMM_Global_Settings.class.getSimpleName();

	/**
	 * Holds the last identifier resolved by loadIMEI or getIMEI; each call overwrites it, and it
	 * starts as "0".
	 */
	private static String IMEI = "0";
	private static boolean isLoad_IMEI = false;
	/**
	 * Nothing in this class resets this flag, so the identifier dialog opens at most once per
	 * process.
	 */
	private static boolean isIMEI_activity_started = false;
	private static Settings_App g_Settings_App;
	private static boolean isLoad_Settings_App = false;

	public static boolean loadGlobals(Context context)
	{
		loadIMEI(context);
		loadSettings_App(context);
		return (isLoad_IMEI && isLoad_Settings_App);
	}

	public static void loadIMEI(Context context)
	{
		// The flag is cleared first, so a reload that finds nothing leaves isIMEIReady false.
		isLoad_IMEI = false;
		IMEI = AppConst.getFakeIMEI();
		if (IMEI == null || IMEI.isEmpty())
		{
			TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = mgr.getDeviceId();
		}

		// A non-empty fake or telephony value counts as loaded without any format check; only the
		// local fallback is validated.
		if ((IMEI != null) && (!IMEI.isEmpty()))
			isLoad_IMEI = true;
		else
		{
			// searchLocalIMEI sets isLoad_IMEI itself when the stored value has a valid format.
			IMEI = searchLocalIMEI(context);
			// ask the user for an IMEI only once per process
			if (((IMEI == null) || (IMEI.isEmpty())) && (!isIMEI_activity_started))
			{
				isIMEI_activity_started = true;
				Intent intent = new Intent(context, DialogImeiActivity.class);
				// The context passed in need not be an Activity, and starting an activity from
				// such a context requires FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	public static boolean isIMEIReady()
	{
		return isLoad_IMEI;
	}

	/**
	 * Accepts 15 digits, or "A" followed by 14 digits, so "A12345678901234" passes and "12345"
	 * does not. The value is returned either way; only the flag depends on the match.
	 */
	private static String searchLocalIMEI(Context context)
	{
		String imei = ServiceSettingsHelper.getSoftIMEI(context);

		if ((imei.matches("\\d{15}")) || (imei.matches("A\\d{14}")))
			isLoad_IMEI = true;

		return imei;
	}

	/**
	 * Follows the same lookup chain as loadIMEI but never opens the dialog and never clears
	 * isLoad_IMEI. It still updates the shared IMEI field, and it returns null for a null context.
	 */
	public static String getIMEI(Context context)
	{
		String result = null;
		if (context == null)
			result = null;
		else
		{
			IMEI = AppConst.getFakeIMEI();
			if (IMEI == null || IMEI.isEmpty())
			{
				TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				IMEI = mgr.getDeviceId();
			}

			if ((IMEI == null) || (IMEI.isEmpty()))
				IMEI = searchLocalIMEI(context);
			result = IMEI;
		}
		return result;
	}

	public static URI getConfigServerURI()
	{
		URI uri = null;
		if (isLoadedSettings_App())
			try
			{
				uri = new URI("http", null, g_Settings_App.configServer, g_Settings_App.configServerPort, g_Settings_App.configURL, null, null);
			}
			catch (URISyntaxException e)
			{
				Log.e(TAG, "URISyntaxException :" + e.getMessage());
			}
		return uri;
	}

	/**
	 * Uses the same construction as getConfigServerURI, with the data server fields.
	 */
	public static URI getDataServerURI()
	{
		URI uri = null;
		if (isLoadedSettings_App())
			try
			{
				uri = new URI("http", null, g_Settings_App.dataServer, g_Settings_App.dataServerPort, g_Settings_App.dataUrl, null, null);
			}
			catch (URISyntaxException e)
			{
				Log.e(TAG, "URISyntaxException :" + e.getMessage());
			}
		return uri;
	}

	public static void loadSettings_App(Context context)
	{
		Log.d(TAG, "Load app.xml");
		// The flag is cleared before any checks, so an early return leaves the settings reported
		// as not loaded.
		isLoad_Settings_App = false;
		File testFile = HMM_FileManager.HMM_getFile("/data/com.hmm.fitmefit_gateway/config/", "app.xml");
		if (testFile != null)
		{
			if ((!testFile.isFile()) || (!testFile.exists()))
			{
				// a directory in place of the file is cleared away
				if (testFile.isDirectory())
				{
					String[] children = testFile.list();
					for (int i = 0; i < children.length; i++)
						new File(testFile, children[i]).delete();
					testFile.delete();
				}
				File path = HMM_FileManager.HMM_getFile("/data/com.hmm.fitmefit_gateway/config/");
				Log.d(TAG, "app.xml not exist");
				path.mkdirs();
				try
				{
					// An IOException here is ignored; the exists check below decides whether to
					// continue.
					testFile.createNewFile();
				}
				catch (IOException ignored)
				{
				}
				if (!testFile.exists())
				{
					Log.e(TAG, "can't create app.xml");
					return;
				}

				// Defaults are written first so that the read below parses a populated file
				// instead of an empty one.
				Settings_Manager.saveSettings(context, testFile, new Settings_App());
				Log.d(TAG, "create default app.xml");
			}

			// Type code 0 is Settings_Manager.SETTINGS_TYPE_APP.
			g_Settings_App = (Settings_App) Settings_Manager.readSettings(testFile, 0);
			if (g_Settings_App != null)
			{
				isLoad_Settings_App = true;
				Log.d(TAG, "load app.xml successful");
			}
			else
			{
				// unreadable file: overwrite with defaults and try once more
				Settings_Manager.saveSettings(context, testFile, new Settings_App());
				g_Settings_App = (Settings_App) Settings_Manager.readSettings(testFile, 0);
				if (g_Settings_App != null)
				{
					isLoad_Settings_App = true;
					Log.d(TAG, "load app.xml successful");
				}
				Log.e(TAG, "load app.xml fail");
			}
		}
	}

	public static boolean isLoadedSettings_App()
	{
		return isLoad_Settings_App;
	}

	public static Settings_App getSettingsApp()
	{
		// After a failed reload this returns null, even though the field may still hold the object
		// from an earlier load.
		return isLoadedSettings_App() ? g_Settings_App : null;
	}

	public static int getHostDeviceSerialNumber()
	{
		return 123456;
	}
}
