package de.ixbetec.mad.fitmefit.gateway.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import de.ixbetec.mad.fitmefit.gateway.widget.ServiceSettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogImeiActivityTest {

	@Test
	public void storesASoftImei() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(DialogImeiActivity.class).setup();
		for (int i = 0; i < 100 && ServiceSettingsHelper.getSoftIMEI(context).isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ServiceSettingsHelper.getSoftIMEI(context).matches("A\\d{14}"));
	}
}
