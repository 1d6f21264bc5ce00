package com.evlemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evlemex.helper.Constants;
import com.evlemex.preferences.EvlemexPreferences;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.Backend;

/** Common ground of the app's job tests: the backend stand-in on a free loopback port, a fresh database. */
public abstract class AppTest {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.start(0);
		System.setProperty("evlemex.baseUrl", backend.url());
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
		System.clearProperty("evlemex.baseUrl");
	}

	@After
	public void releaseDatabase() throws Exception {
		if (Constants.databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			Constants.databaseHelper = null;
		}
		com.facebook.Session.setSignedInUser(null);
		// the preferences singleton would otherwise keep the previous test's application and values
		Field preferences = EvlemexPreferences.class.getDeclaredField("evlemexPreferences");
		preferences.setAccessible(true);
		preferences.set(null, null);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads), or fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in 10 s");
			Thread.sleep(20);
		}
	}
}
