/*
 * Builds groups and tourists through the app's screens and reads back what they stored, for the
 * tests that extend it. It also sends the system broadcasts of a phone call, and looks up list
 * rows and bookkeeping item rows. Groups are found again by road name, so each test should give
 * each group a distinct route.
 */
package cn.prilatec.tourguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.ui.AddTeamActivity;
import cn.prilatec.tourguide.ui.AddTouristActivity;
import cn.prilatec.tourguide.ui.BookKeepingActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the group-tools tests: groups and tourists made through the app's own screens. */
public abstract class GroupToolsBase extends GuideTestBase {

	/** Creates a group with AddTeamActivity and adds each "name:phone[:party size]" with the AddTouristTask dialog. */
	protected TeamData newGroup(String route, String startDate, String... tourists) {
		// Gather time and location are filled in so that the form's required-field checks pass.
		AddTeamActivity add = launch(AddTeamActivity.class);
		type(add, R.id.et_road_name, route);
		type(add, R.id.et_start_date, startDate);
		type(add, R.id.et_gather_time, "8:30");
		type(add, R.id.et_gather_location, "东门");
		click(add, R.id.btn_save);
		AddTouristActivity hub = follow(AddTouristActivity.class);
		for (String tourist : tourists) {
			// Each entry needs at least a name and a phone. For example, "张三:13800000001" adds
			// that name with an empty partner field.
			String[] f = tourist.split(":");
			addTourist(hub, f[0], f[1], f.length > 2 ? f[2] : "");
		}
		click(hub, R.id.btn_finish);
		// Clearing the started screens means a later follow() sees only screens opened after this
		// point.
		shadowOf(app()).clearNextStartedActivities();
		String teamId = team(route).getTeamId();
		// Waits until the stored tourist count equals the number of link rows, e.g. "3" for three
		// entries.
		waitFor(() -> String.valueOf(tourists(teamId).size()).equals(team(route).getTouristCount()));
		return team(route);
	}

	/** The system's broadcasts for a call the app placed: dialled, answered, hung up. */
	protected void callEnds() {
		// The three broadcasts are sent in call order, each followed by idle so it is delivered
		// before the next one.
		outgoingCall();
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
	}

	protected void outgoingCall() {
		app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
		idle();
	}

	protected void phoneState(int state, String extra) {
		// The shadow call state is set before the broadcast, so a receiver that queries
		// TelephonyManager sees the same state the intent reports.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
		idle();
	}

	protected Intent with(Class<?> screen, TeamData team) {
		Bundle extras = new Bundle();
		extras.putSerializable("teamData", team);
		return new Intent(app(), screen).putExtras(extras);
	}

	/**
	 * When several groups share a road name, this returns the first stored row.
	 */
	protected TeamData team(String route) {
		return first(TeamData.class, "roadName", route);
	}

	/**
	 * Follows each TeamTouristData link for the team to its tourist row, one lookup per link.
	 */
	protected List<TouristData> tourists(String teamId) {
		List<TouristData> list = new ArrayList<TouristData>();
		for (TeamTouristData link : stored(TeamTouristData.class, "teamId", teamId)) {
			list.add(first(TouristData.class, "touristId", link.getTouristId()));
		}
		return list;
	}

	/** The row showing the tourist or route name, once the list's data has loaded. */
	protected View row(Activity screen, int listId, String name) {
		// The row is looked up again after the wait, and this second result is the one returned.
		waitFor(() -> named(screen, listId, name) != null);
		return named(screen, listId, name);
	}

	private View named(Activity screen, int listId, String name) {
		for (View row : rows(list(screen, listId))) {
			// Matching on either the tourist name or the road name lets this serve both tourist
			// lists and group lists. A row lacking the view yields null, which never matches.
			if (name.equals(text(row, R.id.tv_tourist_name)) || name.equals(text(row, R.id.tv_road_name))) {
				return row;
			}
		}
		return null;
	}

	/** The text of the view id in each row the list shows. */
	protected List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			texts.add(text(row, id));
		}
		return texts;
	}

	/** The item rows of the bookkeeping screen. */
	protected ViewGroup items(BookKeepingActivity book) {
		return (ViewGroup) book.findViewById(R.id.ll_book_keeping_items);
	}

	/**
	 * Sets the cost field of the item row at that index, counting from 0.
	 */
	protected void cost(BookKeepingActivity book, int row, String cost) {
		((TextView) items(book).getChildAt(row).findViewById(R.id.et_book_keeping_item_cost)).setText(cost);
	}

	protected void waitForText(Activity screen, int id, String expected) {
		waitFor(() -> expected.equals(text(screen, id)));
		// Asserting again after the wait gives a failure message with the expected and actual
		// text.
		assertEquals(expected, text(screen, id));
	}
}
