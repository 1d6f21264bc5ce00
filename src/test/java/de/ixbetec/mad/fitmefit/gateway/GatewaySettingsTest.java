/*
 * Checks the gateway's app settings file on Robolectric external storage.
 * HMM_Global_Settings.loadSettings_App writes a default app.xml when none is there, and falls back
 * to defaults when the file there does not parse. Values saved by Settings_Parser_App read back
 * through Settings_Manager. Each test marks external storage as mounted before loading, since the
 * file lives under the external storage directory.
 */
package de.ixbetec.mad.fitmefit.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;



import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.app.settings.Settings_Manager;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Settings_App;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Settings_Parser_App;
import de.ixbetec.mad.fitmefit.gateway.utils.HMM_FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class GatewaySettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Path of the settings file that the loader and parser use, under the shadow external storage
	 * directory.
	 */
	private File appXml() {
		return new File(Environment.getExternalStorageDirectory(), "data/com.hmm.fitmefit_gateway/config/app.xml");
	}

	@Test
	public void defaultAppSettingsAreWrittenAndReadBack() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HMM_Global_Settings.loadSettings_App(context);
		assertTrue(appXml().isFile());
		assertTrue(HMM_Global_Settings.isLoadedSettings_App());
		assertEquals("http://gateway-server.example:80/bin/a.php",
				HMM_Global_Settings.getDataServerURI().toString());
	}

	@Test
	public void brokenAppSettingsAreReplacedByDefaults() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		appXml().getParentFile().mkdirs();
		FileWriter w = new FileWriter(appXml());
		// An unclosed element makes the file fail to parse, and the loader answers with the
		// default settings.
		w.write("<HMM_XmlConfigFile><broken");
		w.close();
		HMM_Global_Settings.loadSettings_App(context);
		assertEquals("http://gateway-server.example:80/bin/a.php",
				HMM_Global_Settings.getDataServerURI().toString());
	}

	/** Text the parser gets in pieces reads back whole; a save without an IMEI leaves the file as it was. */
	@Test
	public void savedAppSettingsReadBackWholeAndStayWithoutAnImei() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HMM_Global_Settings.loadSettings_App(context);
		Settings_App settings = HMM_Global_Settings.getSettingsApp();
		// The two ampersands must be escaped once written as XML, which is what makes the parser
		// receive this value in more than one text piece.
		settings.dataUrl = "/bin/a.php?x=1&y=2";
		assertEquals(Settings_Parser_App.PARSER_NO_ERROR, Settings_Parser_App.save(context, appXml(), settings));
		// A save with a null context reports PARSER_ERROR, and the read below still finds the
		// value from the first save.
		assertEquals(Settings_Parser_App.PARSER_ERROR, Settings_Parser_App.save(null, appXml(), settings));
		Settings_App read = (Settings_App) Settings_Manager.readSettings(appXml(), Settings_Manager.SETTINGS_TYPE_APP);
		assertEquals("/bin/a.php?x=1&y=2", read.dataUrl);
		// a file that cannot be made (its folder is a file) reads as ""
		assertEquals("", HMM_FileManager.readFileLine(appXml().getPath(), "imei.txt"));
	}

	@Test
	public void savedAppSettingsReadBackVersionAndPacketNum() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HMM_Global_Settings.loadSettings_App(context);
		assertEquals(1, HMM_Global_Settings.getSettingsApp().version);
		assertEquals(1, HMM_Global_Settings.getSettingsApp().packetNum);
	}
}
