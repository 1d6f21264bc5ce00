/*
 * Drives the Mymo flows end to end under Robolectric: MymoRadio advertises simulated Mymos and
 * other devices, the app's screens are built and clicked, and the results are checked in the local
 * database and on the backend through NetworkCall. Each test signs up a fresh user. It walks
 * screens with next(), which asserts which activity was started and builds it from that intent,
 * and it answers numbered dialogs with ok(). The BLE service is created and bound before each test
 * and the session is ended afterwards. The lambdas given to waitFor advertise each time they are
 * evaluated, so the device keeps appearing until the app reacts.
 */
package com.evlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlemex.beans.DeviceBean;
import com.evlemex.database.DatabaseHelper;
import com.evlemex.fragment.EvlemexDialogFragment;
import com.evlemex.fragment.GoalFragment;
import com.evlemex.helper.Constants;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;
import com.ixreno.handler.BluetoothLeService;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;

import standin.Mymo;
import standin.MymoRadio;

/** Jobs 17-19: pairing a Mymo, syncing its steps, removing or replacing it. */
@RunWith(RobolectricTestRunner.class)
public class MymoJobsTest extends AppTest {
	/**
	 * Ten-digit serial shared by the pairing and sync tests; InputMymoSerial refuses serials of
	 * any other length, as wrongSerialIsRefused shows.
	 */
	static final long SERIAL = 4030000123L;
	/**
	 * The real BluetoothLeService, created for each test in radio() and closed in endSession().
	 */
	BluetoothLeService service;

	@Before
	public void radio() {
		// LE support and the adapter are switched on before the service is created, so the service
		// starts against an enabled radio.
		MymoRadio.enableLe();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		service = Robolectric.buildService(BluetoothLeService.class).create().get();
		// Registers the service's binder for its component, so any bindService call the app makes
		// for BluetoothLeService connects to this instance.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BluetoothLeService.class), service.onBind(null));
	}

	/** Ends the test's BLE session (HomeActivity.onDestroy, onUnbind): its real-time timers would reach the next test's session. */
	@After
	public void endSession() {
		// Only a HomeActivity that started a BLE session has an mMainActivity to destroy; tests
		// that never open the home screen skip this step.
		if (HomeActivity.homeActivity != null && HomeActivity.homeActivity.mMainActivity != null)
			HomeActivity.homeActivity.mMainActivity.onDestroy();
		// The field is static, so it is cleared here; otherwise the next test would find this
		// test's screen in it.
		HomeActivity.homeActivity = null;
		service.close();
		// Runs the main-looper work posted by onDestroy and close before the next test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A signed-in user on the home screen. */
	static HomeActivity home(String name) {
		signUp(name);
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * Consumes the last activity started from `from` and fails unless its class is `screen`. It
	 * then builds that screen with the same intent, so the screen receives the intent's extras.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// If nothing was started, intent is null and the test fails here with an exception.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The numbered dialog the screen shows, or null. */
	static EvlemexDialogFragment dialog(FragmentActivity a, int no) {
		// Idling first lets dialogs shown through posted fragment transactions become attached
		// before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> shown = a.getSupportFragmentManager().getFragments();
		// The manager can return null when it holds no fragments; that case is read as an empty
		// list, and the method returns null.
		for (Fragment f : shown == null ? new ArrayList<Fragment>() : shown)
			if (f instanceof EvlemexDialogFragment && f.isAdded() && f.getArguments().getInt("dialogNo") == no)
				return (EvlemexDialogFragment) f;
		return null;
	}

	/**
	 * Clicks the submit button of the numbered dialog; if that dialog is not shown, dialog()
	 * returns null and the call throws.
	 */
	static void ok(FragmentActivity a, int no) {
		dialog(a, no).getDialog().findViewById(R.id.submitbtn).performClick();
	}

	/**
	 * Walks from setup step 2 to the serial screen, types the same serial into both fields,
	 * presses Proceed, confirms dialog 10 and returns the ConnectMymo screen that follows.
	 */
	static ConnectMymo enterSerial(String serial) {
		DeviceSetupStep2 step = Robolectric.buildActivity(DeviceSetupStep2.class).setup().get();
		step.findViewById(R.id.btnNext).performClick();
		InputMymoSerial input = next(step, InputMymoSerial.class);
		((EditText) input.findViewById(R.id.et_mymo_serial)).setText(serial);
		((EditText) input.findViewById(R.id.et_conf_mymo_serial)).setText(serial);
		input.findViewById(R.id.btnProceed).performClick();
		ok(input, 10);
		return next(input, ConnectMymo.class);
	}

	@Test
	public void pairingRegistersAndStoresTheMymo() throws Exception {
		final Mymo mymo = new Mymo(SERIAL);
		MymoRadio.install(mymo);
		home("pairer");
		final ConnectMymo connect = enterSerial(String.valueOf(SERIAL));
		// another maker's device whose name looks like a Mymo's but holds no serial is passed over
		waitFor(() -> { stranger("PD-NOSERIAL", -60); MymoRadio.advertise(mymo); return shadowOf(connect).peekNextStartedActivity() != null; });
		Congratulation done = next(connect, Congratulation.class);
		// The device row is written in the background, so the test waits until device type "101"
		// is stored.
		waitFor(() -> Constants.databaseHelper.getDevice("101") != null);
		assertEquals(String.valueOf(SERIAL), Constants.databaseHelper.getDevice("101").getSerialNo());
		assertEquals(app().getString(R.string.congratulations), done.tvStatus.getText().toString());
		// The server lists serials in the form made by encoded(), so the raw serial is encoded
		// before the check.
		assertTrue(new NetworkCall().getDevices(prefs().getSessionId(), prefs().getUserId() + "").contains(encoded(SERIAL)));
	}

	@Test
	public void pairingFromTheDevicesScreen() throws Exception {
		signUp("lister");
		DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
		stranger("Watch", -40); // another named device first: the scan goes on
		MymoRadio.advertise(new Mymo(4030000456L));
		devices.findViewById(R.id.btn_connect).performClick();
		// DevicesActivity asks for confirmation in dialog 6 before it opens the profile of the
		// device it found.
		ok(devices, 6);
		DeviceProfileActivity profile = next(devices, DeviceProfileActivity.class);
		// Constants.databaseHelper may not exist yet when the first check runs, hence the null
		// test before the lookup.
		waitFor(() -> Constants.databaseHelper != null && Constants.databaseHelper.getDevice("101") != null);
		assertEquals("4030000456", Constants.databaseHelper.getDevice("101").getSerialNo());
		stranger(new Mymo(4030000457L).name(), -95); // another Mymo far away: the screen keeps its own
		// The distance button still shows the medium text for the paired Mymo; the weak -95
		// advertisement from the other Mymo does not change it.
		assertEquals(app().getString(R.string.med), ((TextView) profile.findViewById(R.id.btn_distance)).getText().toString());
	}

	/** A second Mymo of the type already stored goes to the server, which refuses it for this user. */
	@Test
	public void anotherMymoOfTheStoredTypeIsAskedForAtTheServer() throws Exception {
		signUp("second");
		registered(4030000654L);
		// The profile opens for a second Mymo whose name serves as its address, with a -55 signal,
		// while 4030000654 is already stored as type 101.
		Intent open = new Intent(app(), DeviceProfileActivity.class).putExtra("rssi", -55)
				.putExtra("address", new Mymo(4030000655L).name()).putExtra("name", "Mymo");
		final DeviceProfileActivity profile = Robolectric.buildActivity(DeviceProfileActivity.class, open).setup().get();
		waitFor(() -> app().getString(R.string.user_is).equals(((TextView) profile.findViewById(R.id.tvStatus)).getText().toString()));
		// The server's refusal leaves the stored Mymo unchanged.
		assertEquals("4030000654", db().getDevice("101").getSerialNo());
	}

	/** One advertisement of a device that is no Mymo of ours, to every running LE scan. */
	static void stranger(String name, int rssi) {
		// Every stranger uses the same fixed address; only its name and signal strength differ
		// from call to call.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		MymoRadio.advertise(device, rssi, Mymo.scanRecord(name));
	}

	@Test
	public void wrongSerialIsRefused() {
		InputMymoSerial input = Robolectric.buildActivity(InputMymoSerial.class).setup().get();
		// Each row holds the serial, its confirmation and the expected toast: nine digits, a
		// ten-digit serial rejected as invalid, two serials that differ, and a serial containing a
		// letter.
		String[][] cases = { { "403000012", "403000012", "Please enter the 10 digit serial number." },
				{ "5030000123", "5030000123", "Invalid serial number." },
				{ "4030000123", "4030000124", "The serial numbers you provided does not match." },
				{ "403000012x", "403000012x", "Invalid serial number." } };
		for (String[] c : cases) {
			((EditText) input.findViewById(R.id.et_mymo_serial)).setText(c[0]);
			((EditText) input.findViewById(R.id.et_conf_mymo_serial)).setText(c[1]);
			input.findViewById(R.id.btnProceed).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// No case passes validation, so confirmation dialog 10 is never shown.
		assertNull(dialog(input, 10));
	}

	/** Bluetooth off: the enable request's answer starts the LE scan; no Mymo in range gives dialog 13 after two minutes, and Retry scans again. */
	@Test
	public void bluetoothOffThenNoConnectionThenRetry() throws Exception {
		home("waiter");
		// Bluetooth is off when ConnectMymo opens, so the screen asks to enable it instead of
		// scanning.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ConnectMymo connect = enterSerial("4030000789");
		assertFalse(connectScanning());
		Intent request = shadowOf(connect).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The adapter is turned on before RESULT_OK is delivered, so the answer to the enable
		// request can start the scan.
		shadowOf(connect).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(connectScanning());
		assertNull(dialog(connect, 13));
		// Advances the main looper through two minutes of simulated time. This fires the
		// no-connection timeout, which stops the scan and shows dialog 13.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertFalse(connectScanning());
		ok(connect, 13);
		assertTrue(connectScanning());
	}

	@Test
	public void syncStoresShowsUploadsAndClearsThenFindsNoSteps() throws Exception {
		final Mymo mymo = new Mymo(SERIAL);
		// The record is dated ten minutes past midnight today; getTimeInMillis()/1000 turns
		// milliseconds into seconds before addRecord is called.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 10);
		// The four nonzero values 10, 20, 30 and 40 add up to the 100 steps expected on the goal
		// screen and match the four step rows counted below.
		mymo.addRecord(day.getTimeInMillis() / 1000, 10, 20, 0, 30, 40);
		MymoRadio.install(mymo);
		signUp("syncer");
		// The Mymo is stored as already paired, so HomeActivity connects and syncs it instead of
		// starting a pairing.
		db().setDevices(new DeviceBean("101", String.valueOf(SERIAL)));
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Steps are stored and none are left unsynced, so the upload has finished.
		waitFor(() -> { MymoRadio.advertise(mymo); return db().getStepsDao().countOf() > 0 && db().getUnsyncedStepsData().isEmpty(); });
		// After a successful sync the records are cleared on the device.
		assertEquals(0, mymo.recordCount());
		assertEquals(4, db().getStepsDao().countOf());
		View goal = home.getSupportFragmentManager().findFragmentByTag("goal").getView();
		assertEquals("100", ((TextView) goal.findViewById(R.id.tv_step_count)).getText().toString());
		JSONArray uploaded = new JSONObject(new NetworkCall().getHistoryInfo(prefs().getSessionId(), prefs().getUserId() + ""))
				.getJSONObject("#data").getJSONArray("steps");
		assertEquals(4, uploaded.length());
		double calories = 0; // a minute under 30 steps is 1.3 MET / 60, times the user's 65 kg
		for (com.evlemex.beans.CaloryBeans c : db().getCaloryDao().queryForAll())
			calories += c.getCalory();
		// Four minutes at 1.3 / 60 × 65 each: 4 × 1.40833 ≈ 5.633.
		assertEquals(4 * 1.3 / 60 * 65, calories, 0.001);

		final TextView status = (TextView) home.findViewById(R.id.tvDeviceConnection);
		// A second connection only updates the status text; the row count stays at 4 because the
		// emptied device sends no new steps.
		waitFor(() -> { MymoRadio.advertise(mymo); return app().getString(R.string.mymoConnect).equals(status.getText().toString()); });
		assertEquals(4, db().getStepsDao().countOf());

		// an ended session hears no more of the BLE service
		home.mMainActivity.onDestroy();
		// The disconnect broadcast comes after onDestroy; the ended session must not react to it
		// by starting a new scan.
		LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"));
		shadowOf(Looper.getMainLooper()).idle();
		// No LE scan callback may remain that is an inner class of the BLE MainActivity.
		for (BluetoothAdapter.LeScanCallback c : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
			assertFalse(c.getClass().getEnclosingClass() == com.ixreno.handler.MainActivity.class);
	}

	@Test
	public void removeFromTheDeviceScreen() throws Exception {
		signUp("remover");
		registered(4030000321L);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Drawer position 3 shows the device fragment, tagged "device".
		home.selectItem(3);
		home.getSupportFragmentManager().findFragmentByTag("device").getView().findViewById(R.id.btnRemove).performClick();
		// Dialog 11 confirms the removal.
		ok(home, 11);
		waitFor(() -> db().getDevice("101") == null);
		assertFalse(serverDevices().contains(encoded(4030000321L)));
		// After the removal, the content frame goes back to the goal fragment.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GoalFragment);
	}

	@Test
	public void replaceThenRemoveFromRemoveReplaceMymo() throws Exception {
		signUp("replacer");
		registered(4030000111L);
		RemoveReplaceMymo screen = Robolectric.buildActivity(RemoveReplaceMymo.class).setup().get();
		screen.findViewById(R.id.btnReplace).performClick();
		next(screen, InputMymoSerial.class);
		// Writes the new Mymo's name where Congratulation reads it, so building that screen stores
		// and registers the replacement without any radio contact.
		app().getSharedPreferences("MYMO_SERIAL", 0).edit().putString("deviceName", new Mymo(4030000222L).name()).commit();
		Robolectric.buildActivity(Congratulation.class).setup();
		// The stored row keeps type "101" and now carries the new serial.
		waitFor(() -> db().getDevice("101") != null && db().getDevice("101").getSerialNo().equals("4030000222"));
		assertTrue(serverDevices().contains(encoded(4030000222L)));

		final RemoveReplaceMymo again = Robolectric.buildActivity(RemoveReplaceMymo.class).setup().get();
		again.findViewById(R.id.btnRemove).performClick();
		ok(again, 11);
		// Dialog 12 appears once the removal has finished, so the checks after it see the final
		// state.
		waitFor(() -> dialog(again, 12) != null);
		assertNull(db().getDevice("101"));
		// The server's device list for this user is empty after the removal.
		assertEquals("[]", new JSONObject(serverDevices()).getJSONArray("#data").toString());
	}

	static EvlemexPreferences prefs() {
		return EvlemexPreferences.getEvlemexPreference(app());
	}

	/**
	 * Opens the ORMLite helper on first use and keeps it in the static Constants field, which the
	 * app reads as well.
	 */
	static DatabaseHelper db() {
		if (Constants.databaseHelper == null)
			Constants.databaseHelper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
		return Constants.databaseHelper;
	}

	static void signUp(String name) {
		// Signs up on the backend and passes the answer to the app's own parser, which stores the
		// session id and user id that prefs() returns.
		new Jsonparser(new NetworkCall().signup(name, name + "@example.org", "secret")).getSignIn(app());
	}

	/** A Mymo registered on the server and stored, as after pairing. */
	static void registered(long serial) {
		// Device type "101" is sent to the server and stored in the local bean, so both sides
		// match what pairing would leave.
		new NetworkCall().addDevice(prefs().getSessionId(), prefs().getUserId() + "", serial + "", "101");
		db().setDevices(new DeviceBean("101", String.valueOf(serial)));
	}

	static String serverDevices() {
		return new NetworkCall().getDevices(prefs().getSessionId(), prefs().getUserId() + "");
	}

	static String encoded(long serial) {
		// The server stores serials in this gateway encoding, so checks against server answers
		// compare with this string.
		return String.valueOf(HMM_api.HMM_serialEncodePM(serial));
	}

	/** Whether ConnectMymo's own LE scan is running. */
	static boolean connectScanning() {
		// ConnectMymo's scan callbacks are its inner classes, so they are recognised by their
		// enclosing class.
		for (BluetoothAdapter.LeScanCallback c : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
			if (c.getClass().getEnclosingClass() == ConnectMymo.class)
				return true;
		return false;
	}
}
