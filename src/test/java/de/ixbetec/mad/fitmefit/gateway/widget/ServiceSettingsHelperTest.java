/*
 * Checks that values stored through ServiceSettingsHelper for the Robolectric application read
 * back: the night-mode bounds, the widget ids, the ANT radio status and today's step count, and
 * when that count needs reloading.
 */
package de.ixbetec.mad.fitmefit.gateway.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.ixbetec.mad.fitmefit.gateway.widget.ServiceSettingsHelper.ANTRadio_Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void storedValuesReadBack() {
		ServiceSettingsHelper.setNightmode(context, 22, 30, 6, 0);
		// Times come back as minutes after midnight: 22:30 is 22*60+30 = 1350, and 6:00 is 360.
		assertEquals(1350, (int) ServiceSettingsHelper.getNightmode(context).first);
		assertEquals(360, (int) ServiceSettingsHelper.getNightmode(context).second);
		ServiceSettingsHelper.saveWidgets(context, new int[] {12, 34});
		assertArrayEquals(new int[] {12, 34}, ServiceSettingsHelper.restoreWidgets(context));
		ServiceSettingsHelper.setAntRadioStatus(context, ANTRadio_Status.UNKNOWN);
		// The test expects a stored UNKNOWN to read back as FAIL.
		assertEquals(ANTRadio_Status.FAIL, ServiceSettingsHelper.getAntRadioStatus(context));

		// Before any steps are saved, a reload is expected.
		assertTrue(ServiceSettingsHelper.isTodayStepsReloadNeeded(context, 3600));
		ServiceSettingsHelper.saveTodaySteps(context, 4321);
		assertEquals(4321, ServiceSettingsHelper.restoreTodaySteps(context));
		assertFalse(ServiceSettingsHelper.isTodayStepsReloadNeeded(context, 3600));
		// A time change must make the saved count stale again, even right after saving and with
		// the same 3600 passed.
		ServiceSettingsHelper.timeHasChanged(context);
		assertTrue(ServiceSettingsHelper.isTodayStepsReloadNeeded(context, 3600));
	}
}
