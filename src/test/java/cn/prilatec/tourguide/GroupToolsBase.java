package cn.prilatec.tourguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.ui.AddTeamActivity;
import cn.prilatec.tourguide.ui.AddTouristActivity;
import cn.prilatec.tourguide.ui.RegisterThreeActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the group-tools tests (J15-J23): groups and tourists made through the app's own screens. */
public abstract class GroupToolsBase extends GuideTestBase {

	/** Creates a group with AddTeamActivity and adds each "name:phone[:party size]" with the AddTouristTask dialog. */
	protected TeamData newGroup(String route, String startDate, String... tourists) {
		AddTeamActivity add = launch(AddTeamActivity.class);
		type(add, R.id.et_road_name, route);
		type(add, R.id.et_start_date, startDate);
		type(add, R.id.et_gather_time, "8:30");
		type(add, R.id.et_gather_location, "东门");
		click(add, R.id.btn_save);
		AddTouristActivity hub = follow(AddTouristActivity.class);
		for (String tourist : tourists) {
			String[] f = tourist.split(":");
			click(hub, R.id.tv_add_tourist);
			Dialog d = ShadowDialog.getLatestDialog();
			((TextView) d.findViewById(R.id.et_tourist_name)).setText(f[0]);
			((TextView) d.findViewById(R.id.et_telephone)).setText(f[1]);
			((TextView) d.findViewById(R.id.et_partner)).setText(f.length > 2 ? f[2] : "");
			click(d.findViewById(R.id.btn_add));
		}
		click(hub, R.id.btn_finish);
		shadowOf(app()).clearNextStartedActivities();
		String teamId = team(route).getTeamId();
		waitFor(() -> String.valueOf(tourists(teamId).size()).equals(team(route).getTouristCount()));
		return team(route);
	}

	/** Registers the phone through RegisterThreeActivity (RegisterTask), which logs the account in. */
	protected void register(String phone) {
		Bundle extras = new Bundle();
		extras.putString("registerNum", phone);
		Activity three = launch(new Intent(app(), RegisterThreeActivity.class).putExtras(extras));
		type(three, R.id.et_set_pwd, "secret1");
		type(three, R.id.et_sure_pwd, "secret1");
		click(three, R.id.btn_complete_register);
		waitFor(() -> app().getSharedPreferences("TourGuide_prefs", 0).getBoolean(PreferenceConstants.IS_LOGED, false));
		shadowOf(app()).clearNextStartedActivities();
	}

	/** The system's broadcasts for a call the app placed: dialled, answered, hung up. */
	protected void callEnds() {
		outgoingCall();
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
	}

	protected void outgoingCall() {
		app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
		idle();
	}

	protected void phoneState(int state, String extra) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
		idle();
	}

	protected Intent with(Class<?> screen, TeamData team) {
		Bundle extras = new Bundle();
		extras.putSerializable("teamData", team);
		return new Intent(app(), screen).putExtras(extras);
	}

	protected TeamData team(String route) {
		try {
			return DbUtils.create(app()).findFirst(Selector.from(TeamData.class).where("roadName", "=", route));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected List<TouristData> tourists(String teamId) {
		try {
			DbUtils db = DbUtils.create(app());
			List<TouristData> list = new ArrayList<TouristData>();
			List<TeamTouristData> links = db.findAll(Selector.from(TeamTouristData.class).where("teamId", "=", teamId));
			for (TeamTouristData link : links == null ? new ArrayList<TeamTouristData>() : links) {
				list.add(db.<TouristData>findFirst(Selector.from(TouristData.class).where("touristId", "=", link.getTouristId())));
			}
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The rows a list shows, laid out as on a tall screen. */
	protected List<View> rows(ListView list) {
		idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** The row showing the tourist or route name, once the list's data has loaded. */
	protected View row(Activity screen, int listId, String name) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			for (View row : rows((ListView) screen.findViewById(listId))) {
				if (name.equals(text(row, R.id.tv_tourist_name)) || name.equals(text(row, R.id.tv_road_name))) {
					return row;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no row " + name);
	}

	protected String text(View root, int id) {
		View v = root.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected void waitForText(Activity screen, int id, String expected) {
		waitFor(() -> expected.equals(text(screen, id)));
		assertEquals(expected, text(screen, id));
	}
}
