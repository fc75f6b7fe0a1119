package cn.prilatec.tourguide;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.ui.AddTeamActivity;
import cn.prilatec.tourguide.ui.AddTouristActivity;
import cn.prilatec.tourguide.ui.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the group and tourist tests (J7-J14): the screens are driven as the user does. */
public abstract class GroupTestBase extends GuideTestBase {

	/** The form newGroup filled last (it stays under the hub it opened). */
	protected AddTeamActivity form;

	/** The home list, launched as its tab does, once it has loaded the groups. */
	protected MainActivity home() {
		final MainActivity main = launch(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.rl_no_content).getVisibility() == View.VISIBLE
				|| list(main, R.id.lv_team).getAdapter() != null);
		return main;
	}

	/** Fills AddTeamActivity (date and time left at today/now) and saves: returns the hub it opens. */
	protected AddTouristActivity newGroup(String route, String place) {
		form = launch(AddTeamActivity.class);
		type(form, R.id.et_road_name, route);
		type(form, R.id.et_gather_location, place);
		click(form, R.id.btn_save);
		return follow(AddTouristActivity.class);
	}

	/** On a screen with tv_add_tourist: opens the add dialog, fills it, presses btn_add. */
	protected Dialog addTourist(Activity screen, String name, String phone, String partner) {
		click(screen, R.id.tv_add_tourist);
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.et_tourist_name, name);
		type(dialog, R.id.et_telephone, phone);
		type(dialog, R.id.et_partner, partner);
		click(dialog.findViewById(R.id.btn_add));
		return dialog;
	}

	protected void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	/** Long-presses row i of a list and picks item n of the menu the app shows. */
	protected void longPress(ListView list, int i, int n) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
		idle();
	}

	protected ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** Row i of a list as the user sees it, once the list has that many rows. */
	protected View row(final ListView list, final int i) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	protected String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected <T> List<T> stored(Class<T> cls) throws Exception {
		List<T> all = DbUtils.create(app()).findAll(cls);
		return all == null ? new ArrayList<T>() : all;
	}

	protected TeamData team(String teamId) throws Exception {
		return DbUtils.create(app()).findFirst(Selector.from(TeamData.class).where("teamId", "=", teamId));
	}
}
