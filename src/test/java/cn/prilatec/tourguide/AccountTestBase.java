package cn.prilatec.tourguide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.List;
import java.util.concurrent.Callable;

import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.ui.RegisterThreeActivity;

import static org.robolectric.Shadows.shadowOf;

/** Accounts, preferences, database and list rows for the sync, personal and app-service tests. */
public abstract class AccountTestBase extends GuideTestBase {

	protected static final String PASSWORD = "guide2pw";

	/** Registers the phone on the stand-in through the last register screen; returns the new user id. */
	protected String register(String phone) {
		Activity three = launch(new Intent(app(), RegisterThreeActivity.class).putExtra("registerNum", phone));
		type(three, R.id.et_set_pwd, PASSWORD);
		type(three, R.id.et_sure_pwd, PASSWORD);
		click(three, R.id.btn_complete_register);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pref(PreferenceConstants.USER_ID).isEmpty();
			}
		});
		shadowOf(app()).clearNextStartedActivities(); // the HomeActivity RegisterTask opens
		return pref(PreferenceConstants.USER_ID);
	}

	/** Waits until every AsyncTask queued so far has finished and delivered its result. */
	protected void settle() {
		final boolean[] done = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	protected SharedPreferences prefs() {
		return app().getSharedPreferences("TourGuide_prefs", 0);
	}

	protected String pref(String key) {
		return prefs().getString(key, "");
	}

	protected DbUtils db() {
		return DbUtils.create(app());
	}

	protected <T> List<T> rows(Class<T> type, String column, Object value) throws Exception {
		return db().findAll(Selector.from(type).where(column, "=", value));
	}

	/** Lays the list out and returns its visible row views. */
	protected View[] listRows(ListView list) {
		shadowOf(list).populateItems();
		View[] rows = new View[list.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getChildAt(i);
		}
		return rows;
	}

	protected String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
