/*
 * Walks the app from its launch screen onward under Robolectric with native graphics, so views
 * really draw. Each screen's activity is built from the intent the previous one started and given
 * two seconds of main-looper time. It is then drawn to a PNG and logged, until no further activity
 * is started or ten screens have been shown. The Backend is started first, and its URL is
 * published as a system property so the app's network calls reach it.
 */
package com.evlemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.Backend;

/**
 * Starts the program here: the backend stand-in on loopback (port -Dport, 18089 by default), then
 * SplashActivity as the launcher intent starts it, following the app from screen to screen and
 * saving a picture of each under target/screens/. Run: bash build.sh -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		Backend backend = Backend.start(Integer.getInteger("port", 18089));
		System.setProperty("evlemex.baseUrl", backend.url());
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(AppTest.app(), SplashActivity.class);
		// Stops at the first screen that starts nothing, because getNextStartedActivity then gives
		// null; the cap of ten ends the walk even if screens keep starting one another.
		for (int n = 1; intent != null && n <= 10; n++) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// Advances the paused main looper's clock by two seconds, so tasks posted with delays
			// up to that run before the picture is taken.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			save(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
			System.out.println("screen " + n + ": " + activity.getClass().getName());
			intent = shadowOf(activity).getNextStartedActivity();
		}
		backend.stop();
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The exact 480 by 800 measure and layout give every picture the same size as the bitmap
		// drawn into, whatever display Robolectric configures.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
