/*
 * Checks that DialogImeiActivity stores a soft IMEI made of A and fourteen digits. The id is taken
 * from GatewayServer while the app settings point at it, and is made on the phone once that server
 * is stopped.
 */
package de.ixbetec.mad.fitmefit.gateway.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.widget.ServiceSettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayServer;

@RunWith(RobolectricTestRunner.class)
public class DialogImeiActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Clears the stored id, opens the dialog and polls every 50 ms, up to 100 times, until an id
	 * is stored.
	 */
	private String softImei() throws Exception {
		ServiceSettingsHelper.setSoftIMEI(context, "");
		Robolectric.buildActivity(DialogImeiActivity.class).setup();
		for (int i = 0; i < 100 && ServiceSettingsHelper.getSoftIMEI(context).isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String imei = ServiceSettingsHelper.getSoftIMEI(context);
		assertTrue(imei.matches("A\\d{14}"));
		return imei;
	}

	/** The configured data server gives the id; when it does not answer, the phone makes one. */
	@Test
	public void storesASoftImeiFromTheDataServerOrMadeHere() throws Exception {
		GatewayServer server = new GatewayServer();
		HMM_Global_Settings.loadSettings_App(context);
		// The port is set only on the settings loaded in memory; nothing is saved to app.xml.
		HMM_Global_Settings.getSettingsApp().dataServerPort = server.port();
		assertTrue(server.gave(softImei()));
		server.stop();
		assertFalse(server.gave(softImei()));
	}
}
