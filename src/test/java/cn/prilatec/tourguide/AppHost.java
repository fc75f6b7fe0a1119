package cn.prilatec.tourguide;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.prilatec.tourguide.apistub.ApiStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (README: "Start the app"): Robolectric creates the launcher activity that
 * the manifest names and lets it run for guide.run.seconds, printing the texts of each screen shown.
 * The API is the stand-in, started here on loopback unless guide.api.root names one already.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	static {
		// Runs once, before any test, so the property is set before the app reads it. Port 0 lets
		// the server pick a free port.
		if (System.getProperty("guide.api.root") == null) {
			try {
				System.setProperty("guide.api.root", ApiStubServer.start(0).getBaseUrl());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Defaults to 5 seconds.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("guide.run.seconds", 5);
		// Keeps going past the deadline while screens are still being started, so a chain of
		// starts is printed in full.
		while (intent != null || System.currentTimeMillis() < end) {
			if (intent != null) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				StringBuilder texts = new StringBuilder();
				collect(activity.getWindow().getDecorView(), texts);
				System.out.println("[" + activity.getClass().getSimpleName() + "] API " + System.getProperty("guide.api.root") + texts);
			}
			// Runs posted work, gives background threads time to answer, then takes the next
			// start.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			intent = shadowOf(app).getNextStartedActivity();
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
