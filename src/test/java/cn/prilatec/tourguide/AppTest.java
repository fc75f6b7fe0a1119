/*
 * Robolectric tests of the update check, the APK download and install intent, and the
 * uncaught-exception handler the Application installs. Releases are added to the ApiStubServer for
 * a test and removed in finally by withdraw, so later tests again find no newer version. The
 * "already latest" message and the SD-card message are SuperToasts, found by scanning the window
 * manager's views with superToastShows, while update offers are found as the latest AlertDialog
 * with a matching title. crash calls the installed handler directly on the test thread with a
 * prepared cause chain, then checks the log file, the toast and that the top screen is closing.
 */
package cn.prilatec.tourguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.prilatec.tourguide.apistub.ApiStubServer;
import cn.prilatec.tourguide.ui.MainActivity;
import cn.prilatec.tourguide.ui.SettingActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check for and install an update, the crash handler the Application installs. */
public class AppTest extends GuideTestBase {

	/**
	 * Running before and after each test removes SuperToast views left in the window manager, so
	 * one test cannot see another's message.
	 */
	@Before
	@After
	public void noSuperToasts() {
		SuperToast.cancelAllSuperToasts();
	}

	/** A SuperToast is a view added to the window, not an android Toast. */
	private Callable<Boolean> superToastShows(String text) {
		// A Callable, so waitFor can evaluate it again on each poll.
		return () -> {
			WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
			for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
				if (shows(view, text)) {
					return true;
				}
			}
			return false;
		};
	}

	/**
	 * Depth-first search; a TextView with the exact text decides the result by whether it is
	 * actually shown.
	 */
	private boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.isShown();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits for a showing dialog whose title matches, then returns that same latest dialog.
	 */
	private AlertDialog waitForOffer(String title) {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void withdraw(ApiStubServer.Release... releases) {
		synchronized (server) {
			server.releases.removeAll(Arrays.asList(releases));
		}
	}

	private File apkFile() {
		return new File(app().getFilesDir(), "downloadakita.apk");
	}

	@Test
	public void checkForUpdateSaysLatestThenListsDownloadsAndInstallsARelease() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity setting = launch(SettingActivity.class);
		click(setting, R.id.ll_check_update);
		waitFor(superToastShows("当前已是最新版本"));

		byte[] apk = "tour guide 2".getBytes("UTF-8");
		// Version code 2 is above the app's 1 (the crash log records versionCode=1), so it is
		// offered; the size "3.5" appears in the dialog title.
		ApiStubServer.Release release = server.addRelease(2, "3.5", Arrays.asList("新增记账本", "修复点名时间"), apk);
		try {
			click(setting, R.id.ll_check_update);
			AlertDialog offer = waitForOffer("更新提示(3.5M)");
			List<View> changes = rows((ListView) shadowOf(offer).getView());
			assertEquals(2, changes.size());
			assertEquals("新增记账本", text(changes.get(0), R.id.tv_app_update_content));
			assertEquals("修复点名时间", text(changes.get(1), R.id.tv_app_update_content));

			click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
			Intent[] install = new Intent[1];
			// A one-element array lets the lambda store the consumed install intent for the
			// asserts below.
			waitFor(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
			assertEquals("下载完成", toast());
			// The downloaded file holds exactly the release's bytes.
			assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals(Uri.fromFile(apkFile()), install[0].getData());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
		} finally {
			withdraw(release);
		}
	}

	@Test
	public void onlyANewerReleaseIsOfferedAlsoSilentlyAndWithoutStorageNothingIsDownloaded() throws Exception {
		// The same version code as the app, so checking still reports the latest version.
		ApiStubServer.Release same = server.addRelease(1, "3.0", Arrays.asList("同一版本"), new byte[] { 1 });
		ApiStubServer.Release newer = null;
		try {
			Activity setting = launch(SettingActivity.class);
			click(setting, R.id.ll_check_update);
			waitFor(superToastShows("当前已是最新版本"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // it is shown for 2 s

			// Version code 3 is newer, so MainActivity's own check offers it.
			newer = server.addRelease(3, "4.0", Arrays.asList("新版本"), new byte[] { 3 });
			launch(MainActivity.class); // its own silent check on opening
			AlertDialog offer = waitForOffer("更新提示(4.0M)");
			click(offer.getButton(AlertDialog.BUTTON_POSITIVE)); // the storage is not mounted
			waitFor(superToastShows("SD未挂载,请确认SD卡正常后重试！"));
			// With storage unmounted, no file is written and no install is started.
			assertFalse(apkFile().exists());
			assertNull(shadowOf(app()).getNextStartedActivity());
		} finally {
			// newer is still null if the test failed before adding it.
			withdraw(same, newer);
		}
	}

	@Test
	public void crashHandlerOfTheAppWritesTheCrashLogWarnsAndClosesTheTopScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The Application installed AppExceptionHandler as the default handler.
		assertTrue(handler instanceof AppExceptionHandler);
		Activity top = launch(SettingActivity.class);
		crash(handler);
		assertTrue(top.isFinishing());
		// Exactly one log, whose name carries a date and time stamp.
		File[] logs = new File(app().getFilesDir(), "CrashLog").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName(), logs[0].getName().matches("crash-\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.log"));
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log.contains("versionCode=1"));
		assertTrue(log.contains("STACK_TRACE=java.lang.IllegalStateException: 点名时出错"));
		// The log includes the cause chain, not only the top exception.
		assertTrue(log.contains("Caused by: java.lang.NumberFormatException"));
		waitForToast("程序运行异常,即将退回上一界面！");
	}

	@Test
	public void withoutStorageOrPhoneStateTheCrashHandlerStillWarnsAndClosesTheTopScreen() throws Exception {
		// Without permission to read the phone state, and with storage not mounted, the handler
		// still warns and closes the screen.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Activity top = launch(SettingActivity.class);
		crash(Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(top.isFinishing());
		// No log directory is created.
		assertFalse(new File(app().getFilesDir(), "CrashLog").exists());
		waitForToast("程序运行异常,即将退回上一界面！");
	}

	private void crash(Thread.UncaughtExceptionHandler handler) {
		// The handler pauses 3 s for its toast; an interrupt ends that pause at once.
		Thread.currentThread().interrupt();
		// The wrapped NumberFormatException is the cause the first crash test finds in the log.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("点名时出错", new NumberFormatException("x")));
		// Clears the interrupt flag if the handler did not consume it, so later test code is not
		// interrupted.
		Thread.interrupted();
	}
}
