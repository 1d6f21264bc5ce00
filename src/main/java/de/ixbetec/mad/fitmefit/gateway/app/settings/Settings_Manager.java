/*
 * Routes settings persistence by type. saveSettings picks the parser's static save method from the
 * runtime class of the settings object. readSettings picks a SAX handler from a numeric type code,
 * parses the file and returns that handler's result. Both methods log failures and turn them into
 * return codes or null instead of throwing checked exceptions.
 */
package de.ixbetec.mad.fitmefit.gateway.app.settings;

import android.content.Context;
import android.util.Log;

import de.ixbetec.mad.fitmefit.gateway.settings.dto.Settings_App;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Settings_Base;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Settings_System;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Settings_Parser_App;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Settings_Parser_Base;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Settings_Parser_System;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Settings_Manager
{
	public static final String TAG = Settings_Manager.class.getSimpleName();

	/**
	 * These are the return codes of saveSettings: success, a failed parser save, or an unsupported
	 * settings class.
	 */
	public static final int NO_ERROR = 0;
	public static final int ERROR = 1;
	public static final int UNKNOWN_SETTINGS_TYPE = 2;
	/**
	 * These are the type codes accepted by readSettings; any other value yields null without
	 * parsing.
	 */
	public static final int SETTINGS_TYPE_APP = 0;
	public static final int SETTINGS_TYPE_SYSTEM = 1;

	public static void deleteSettings(File file)
	{
		file.delete();
	}

	public static int saveSettings(Context context, File file, Settings_Base settings)
	{
		int ret;
		// A null settings argument fails both instanceof checks and returns 2. Any nonzero parser
		// result is collapsed to 1, so callers never see the parser's own code.
		if ((settings instanceof Settings_App))
		{
			ret = Settings_Parser_App.save(context, file, (Settings_App) settings);
			if (ret != 0)
			{
				Log.e(TAG, "saveSettings error");
				return 1;
			}
		}
		else if ((settings instanceof Settings_System))
		{
			ret = Settings_Parser_System.save(context, file, (Settings_System) settings);
			if (ret != 0)
			{
				Log.e(TAG, "saveSettings error");
				return 1;
			}
		}
		else
		{
			Log.e(TAG, "saveSettings unknown type");
			return 2;
		}
		return 0;
	}

	public static Settings_Base readSettings(File file, int settingsType)
	{
		Settings_Base result = null;
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// keep external entities out where the parser supports it
			try
			{
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception ignored)
			{
			}
			SAXParser sp = spf.newSAXParser();
			Settings_Parser_Base parser = null;
			switch (settingsType)
			{
				case SETTINGS_TYPE_APP:
					parser = new Settings_Parser_App();
					break;
				case SETTINGS_TYPE_SYSTEM:
					parser = new Settings_Parser_System();
					break;
				default:
					return result;
			}

			Log.d(TAG, "Parse File: " + file.getAbsolutePath());
			sp.parse(file, parser);
			// The handler collects the object during parse, and the result is read only after the
			// whole file has been processed.
			result = parser.getResult();
		}
		catch (SAXException se)
		{
			Log.e(TAG, String.valueOf(se.getMessage()));
		}
		catch (ParserConfigurationException pce)
		{
			Log.e(TAG, String.valueOf(pce.getMessage()));
		}
		catch (IOException ie)
		{
			Log.e(TAG, String.valueOf(ie.getMessage()));
		}
		return result;
	}
}
