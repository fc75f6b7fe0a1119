package cn.prilatec.tourguide;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import cn.prilatec.tourguide.apistub.ApiStubServer;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.ui.RegisterThreeActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the API stand-in on loopback: guide.api.root is set before
 * Constants is loaded, so every URL of the app points at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GuideTestBase {

	protected static final ApiStubServer server;
	static {
		try {
			// Port 0 lets the system pick a free port.
			server = ApiStubServer.start(0);
		} catch (Exception e) {
			// A start failure fails class initialisation, so every test of the class errors.
			throw new RuntimeException(e);
		}
		// This must be set before Constants loads; a static block of the shared base runs before
		// any test touches it.
		System.setProperty("guide.api.root", server.getBaseUrl());
	}

	protected static final String PASSWORD = "guide2pw";

	/**
	 * Every launched screen is kept so closeScreens can tear it down.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static String today(String pattern) {
		// Uses the JVM's default time zone; a run across midnight can see two different days.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** Creates, starts and resumes the activity for the intent, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T launch(Intent intent) {
		try {
			// The class comes from the intent, so follow relaunches exactly what the app started,
			// with the same extras.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() creates, starts and resumes the activity and makes it visible.
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			controllers.add(controller);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(new Intent(app(), cls));
	}

	/** Opens the screen that the app started last, with the intent it started it with. */
	protected <T extends Activity> T follow(Class<T> expected) {
		// This takes the intent off the queue; a second call returns the next one, or null.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
		}
		return launch(intent);
	}

	/** Runs the main looper's queue once. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: HTTP calls and AsyncTasks work on other threads. */
	protected void waitFor(Callable<Boolean> condition) {
		// Gives up after 15 s. fail() throws an AssertionError, which the catch below does not
		// wrap.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				idle();
				// Gives background threads time to post their results.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Runs whatever the step that met the condition posted.
		idle();
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** Waits until every AsyncTask queued so far has finished and delivered its result. */
	protected void settle() {
		boolean[] done = new boolean[1];
		// Runs after every task queued before it; the array lets the lambda set the flag.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		waitFor(() -> done[0]);
		idle(); // delivers the last result
	}

	protected String toast() {
		// An earlier toast with the same text also satisfies waitForToast.
		return ShadowToast.getTextOfLatestToast();
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected void click(View view) {
		// A missing view fails here rather than with a NullPointerException.
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** A long press as the touch screen ends it: the click follows unless the long click was consumed. */
	protected void longPress(View view) {
		if (!view.performLongClick()) {
			view.performClick();
		}
		idle();
	}

	/**
	 * setText bypasses key listeners, so it also fills fields that take no typing.
	 */
	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The text of a view inside root (a list row, say); null where root has no such view. */
	protected String text(View root, int id) {
		View view = root.findViewById(id);
		// A view that is not a TextView throws ClassCastException.
		return view == null ? null : ((TextView) view).getText().toString();
	}

	protected ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The rows a list shows, laid out as on a tall screen. */
	protected List<View> rows(ListView list) {
		idle();
		// Without measure and layout the list creates no child views. 4000 px is tall enough to
		// show every row these tests create.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** Row i of a list as the user sees it, once the list has that many rows. */
	protected View row(ListView list, int i) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
		// Child views are indexed from the first visible position.
		return rows(list).get(i - list.getFirstVisiblePosition());
	}

	/** On a screen with tv_add_tourist: opens the add dialog, fills it, presses btn_add. */
	protected Dialog addTourist(Activity screen, String name, String phone, String partner) {
		click(screen, R.id.tv_add_tourist);
		// The add dialog is the latest one, opened by the click above.
		Dialog dialog = dialog();
		type(dialog, R.id.et_tourist_name, name);
		type(dialog, R.id.et_telephone, phone);
		type(dialog, R.id.et_partner, partner);
		click(dialog.findViewById(R.id.btn_add));
		return dialog;
	}

	protected SharedPreferences prefs() {
		// Must be the file name the app writes to.
		return app().getSharedPreferences("TourGuide_prefs", Context.MODE_PRIVATE);
	}

	protected String pref(String key) {
		return prefs().getString(key, "");
	}

	protected String register(String phone) {
		return register(phone, PASSWORD);
	}

	/**
	 * Registers the phone as the last register screen does (RegisterTask; the SMS steps are checked on the phone only);
	 * the app is then logged in. Returns the new user id.
	 */
	protected String register(String phone, String password) {
		Activity three = launch(new Intent(app(), RegisterThreeActivity.class).putExtra("registerNum", phone));
		type(three, R.id.et_set_pwd, password);
		type(three, R.id.et_sure_pwd, password);
		click(three, R.id.btn_complete_register);
		// The app is logged in once IS_LOGED is true.
		waitFor(() -> prefs().getBoolean(PreferenceConstants.IS_LOGED, false));
		shadowOf(app()).clearNextStartedActivities(); // the HomeActivity RegisterTask opens
		// Registration toasts must not satisfy later toast checks.
		ShadowToast.reset();
		return pref(PreferenceConstants.USER_ID);
	}

	protected DbUtils db() {
		return DbUtils.create(app());
	}

	/** The stored rows of a table; none while the table does not exist. */
	protected <T> List<T> stored(Class<T> type) {
		return stored(Selector.from(type));
	}

	protected <T> List<T> stored(Class<T> type, String column, Object value) {
		return stored(Selector.from(type).where(column, "=", value));
	}

	private <T> List<T> stored(Selector selector) {
		try {
			List<T> all = db().findAll(selector);
			// findAll gives null when the table does not exist; that becomes an empty list.
			return all == null ? new ArrayList<T>() : all;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The first stored row whose column holds the value, or null. */
	protected <T> T first(Class<T> type, String column, Object value) {
		try {
			return db().findFirst(Selector.from(type).where(column, "=", value));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : controllers) {
			// Screens already destroyed are skipped.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		AppManager.getInstance().AppExit(app());
	}
}
