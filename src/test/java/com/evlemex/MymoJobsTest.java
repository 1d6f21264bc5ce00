package com.evlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.evlemex.helper.Constants;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.ixreno.handler.BluetoothLeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Mymo;
import standin.MymoRadio;

/** Jobs 17-19: pairing a Mymo, syncing its steps, removing or replacing it. */
@RunWith(RobolectricTestRunner.class)
public class MymoJobsTest extends AppTest {
	static final long SERIAL = 4030000123L;

	@Before
	public void radio() {
		MymoRadio.enableLe();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BluetoothLeService.class),
				Robolectric.buildService(BluetoothLeService.class).create().get().onBind(null));
	}

	/** A signed-in user on the home screen. */
	static HomeActivity home(String name) {
		new Jsonparser(new NetworkCall().signup(name, name + "@example.org", "secret")).getSignIn(app());
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void ok(FragmentActivity a, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		d.getDialog().findViewById(R.id.submitbtn).performClick();
	}

	static ConnectMymo enterSerial(String serial) {
		DeviceSetupStep2 step = Robolectric.buildActivity(DeviceSetupStep2.class).setup().get();
		step.findViewById(R.id.btnNext).performClick();
		InputMymoSerial input = next(step, InputMymoSerial.class);
		((EditText) input.findViewById(R.id.et_mymo_serial)).setText(serial);
		((EditText) input.findViewById(R.id.et_conf_mymo_serial)).setText(serial);
		input.findViewById(R.id.btnProceed).performClick();
		ok(input, "confirm and move to next");
		return next(input, ConnectMymo.class);
	}

	@Test
	public void pairingRegistersAndStoresTheMymo() throws Exception {
		final Mymo mymo = new Mymo(SERIAL);
		MymoRadio.install(mymo);
		home("pairer");
		ConnectMymo connect = enterSerial(String.valueOf(SERIAL));
		MymoRadio.advertise(mymo);
		waitFor(() -> { MymoRadio.advertise(mymo); return shadowOf(connect).peekNextStartedActivity() != null; });
		final Congratulation done = next(connect, Congratulation.class);
		waitFor(() -> Constants.databaseHelper.getDevice("101") != null);
		assertEquals(String.valueOf(SERIAL), Constants.databaseHelper.getDevice("101").getSerialNo());
		assertEquals(app().getString(R.string.congratulations), done.tvStatus.getText().toString());
	}
}
