/*
 * Drives the account screens from end to end under Robolectric against the backend that AppTest
 * starts. The tests cover splash routing by the three stored flags, the intro and setup path,
 * sign-up, sign-in, password reset, Facebook and Google sign-in, and the refusal of answers that
 * are not JSON. Each test clicks real views, then waits through next or waitForToast, which poll
 * with waitFor while background tasks run on real threads. It then checks the stored preferences
 * and, where useful, calls the backend with the stored session to show that the session works.
 */
package com.evlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.evlemex.helper.Constants;
import com.evlemex.network.NetworkCall;
import com.evlemex.parser.Jsonparser;
import com.evlemex.preferences.EvlemexPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTest {

	private static EvlemexPreferences prefs() {
		// The preferences are fetched on each call because AppTest clears the singleton after
		// every test.
		return EvlemexPreferences.getEvlemexPreference(app());
	}

	/** The activity the screen starts next, waiting for its background tasks. */
	private static String next(Activity activity) throws Exception {
		// Peeking leaves the intent queued; getNextStartedActivity then consumes it, so a later
		// call sees only a newer start.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The flags are written in the order login, loaded, deviceSetup.
	 */
	private static void flags(boolean login, boolean loaded, boolean deviceSetup) {
		prefs().setLogin(login);
		prefs().setLoaded(loaded);
		prefs().setdeviceSetup(deviceSetup);
	}

	/** The screen SplashActivity routes to once its second has passed. */
	private static String route() {
		// setup runs the activity through create, start and resume; idleFor then advances the
		// paused main looper by one second so that the delayed routing runs.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashRoutesASignedInUserHomeOrToLoading() {
		// When login is set, loaded decides the route: true, true, false goes home, and true,
		// false, true goes to loading.
		flags(true, true, false);
		assertEquals(HomeActivity.class.getName(), route());
		flags(true, false, true);
		assertEquals(LoadingUserData.class.getName(), route());
	}

	@Test
	public void introLeadsThroughSetupToLoginOptionsAndIsNotShownAgain() throws Exception {
		flags(false, false, false);
		// With no flag set the intro opens; after the setup path below, the same routing leads to
		// the login options, so walking the path stores what changes it.
		assertEquals(TrackProgressActivity.class.getName(), route());
		Activity intro = Robolectric.buildActivity(TrackProgressActivity.class).setup().get();
		intro.findViewById(R.id.tvNext).performClick();
		assertEquals(DeviceSetupStep2Activity.class.getName(), next(intro));
		Activity setup = Robolectric.buildActivity(DeviceSetupStep2Activity.class).setup().get();
		setup.findViewById(R.id.btnGettinStarted).performClick();
		assertEquals(LoginOptionActivity.class.getName(), next(setup));
		assertEquals(LoginOptionActivity.class.getName(), route());
	}

	private static Activity signUp(String name) {
		Activity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_username)).setText(name);
		((EditText) a.findViewById(R.id.et_email)).setText(name + "@mail.test");
		((EditText) a.findViewById(R.id.et_pass)).setText("secret");
		a.findViewById(R.id.btnDone).performClick();
		return a;
	}

	@Test
	public void signUpStoresTheSessionAndOpensPersonalDetails_aTakenNameIsRefused() throws Exception {
		prefs().setLogin(false);
		Activity a = signUp("newbie");
		assertEquals(PersonalDetailActivity.class.getName(), next(a));
		assertEquals("newbie", prefs().getUsername());
		assertTrue(prefs().getLogin());
		// A health call with the stored session and user id must come back without "#error", which
		// shows that sign-up stored a working session.
		assertFalse(new JSONObject(new NetworkCall().getHealthInfo(prefs().getSessionId(), prefs().getUserId() + ""))
				.getBoolean("#error"));

		// This name differs only in case from "newbie", and the test expects it to be refused as
		// taken.
		Activity again = signUp("Newbie");
		waitForToast(again.getString(R.string.username_exists_err));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	private static Activity signIn(String name, String password) {
		Activity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_username)).setText(name);
		((EditText) a.findViewById(R.id.et_pass)).setText(password);
		a.findViewById(R.id.btn_signin).performClick();
		return a;
	}

	@Test
	public void signInStoresTheSessionAndLoadsTheUser_aWrongPasswordIsRefused() throws Exception {
		// The account is created directly over the network so that only the sign-in screen is
		// under test.
		new NetworkCall().signup("walker", "walker@mail.test", "pw1");
		prefs().setLogin(false);

		Activity wrong = signIn("walker", "nope");
		waitForToast(wrong.getString(R.string.wrongusernamepass));
		assertNull(shadowOf(wrong).getNextStartedActivity());
		// A refused sign-in leaves the login flag false, as it was set above.
		assertFalse(prefs().getLogin());

		Activity a = signIn("walker", "pw1");
		assertEquals(LoadingUserData.class.getName(), next(a));
		assertTrue(prefs().getLogin());
		assertEquals("walker", prefs().getUsername());
		assertFalse(new JSONObject(new NetworkCall().getUserGoal(prefs().getSessionId(), prefs().getUserId() + ""))
				.getBoolean("#error"));
	}

	private static void forgotPassword(Activity signIn, String nameOrMail) {
		signIn.findViewById(R.id.tv_forgot).performClick();
		// Idling lets the click show its dialog before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_dlg_input)).setText(nameOrMail);
		dialog.findViewById(R.id.submitbtn).performClick();
	}

	@Test
	public void forgotPasswordAsksTheServerForAResetAndSaysSo() throws Exception {
		new NetworkCall().signup("forgetful", "forgetful@mail.test", "old");
		Activity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
		forgotPassword(a, "nobody");
		// An unknown name is refused with one toast; the stored e-mail then gets the reset
		// message.
		waitForToast(a.getString(R.string.wrngusernameemail));
		forgotPassword(a, "forgetful@mail.test");
		waitForToast(a.getString(R.string.changepass));
		assertTrue(backend.resetPassword("forgetful", "new"));
	}

	@Test
	public void facebookSignInSignsTheFacebookUserIn() throws Exception {
		prefs().setLogin(false);
		Activity a = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
		com.evlemex.facebook.FacebookService.getInstance(a); // made earlier without a callback
		a.findViewById(R.id.tv_facebook).performClick(); // nobody signs in to Facebook: the login fails
		shadowOf(Looper.getMainLooper()).idle();
		// The first attempt fails: fbLogin stays false and no screen starts.
		assertFalse(Constants.fbLogin);
		assertNull(shadowOf(a).getNextStartedActivity());
		// With a signed-in user set, the next click succeeds; the stored username comes from this
		// JSON's "username" field.
		com.facebook.Session.setSignedInUser(new JSONObject().put("email", "fb@mail.test").put("id", "fb42")
				.put("username", "fbuser"));
		a.findViewById(R.id.tv_facebook).performClick();
		assertEquals(LoadingUserData.class.getName(), next(a));
		assertTrue(prefs().getLogin());
		assertEquals("fbuser", prefs().getUsername());
		assertEquals(com.facebook.Session.getActiveSession().getAccessToken(), prefs().getFbAccessToken());
	}

	/** An answer that is no JSON changes nothing stored and throws nothing. */
	@Test
	public void malformedAnswersAreRefused() {
		// The parser is given HTML: getSignIn must return false and the other two calls must not
		// throw.
		Jsonparser broken = new Jsonparser("<html>busy</html>");
		assertFalse(broken.getSignIn(app()));
		broken.getUserGoalResponse(7, app());
		broken.getHealthResponse(7, app(), "{\"#data\":{}}");
		assertFalse(prefs().getLogin());
	}

	@Test
	public void googleSignInSignsTheGoogleUserIn() throws Exception {
		// The Google account is registered on the backend first, and its id and e-mail are
		// expected in the preferences afterwards.
		backend.googleUser("g-7", "gina@mail.test", "Gina");
		prefs().setLogin(false);
		Activity a = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
		a.findViewById(R.id.tv_google).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's content view holds the sign-in WebView as its first child.
		WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Google's page signs the user in and redirects; the WebView hands the redirect to the dialog.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// With redirects turned off, the Location header can be read and handed to the
		// WebViewClient as the WebView itself would.
		c.setInstanceFollowRedirects(false);
		String redirect = c.getHeaderField("Location");
		// true means the client took the redirect over instead of loading it, which is where
		// sign-in completes.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
		assertEquals(LoadingUserData.class.getName(), next(a));
		assertEquals("Gina", prefs().getUsername());
		assertEquals("g-7", prefs().getGpId());
		assertEquals("gina@mail.test", prefs().getGpEmail());
	}
}
