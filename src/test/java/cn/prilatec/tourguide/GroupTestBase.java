package cn.prilatec.tourguide;

import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;

import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.ui.AddTeamActivity;
import cn.prilatec.tourguide.ui.AddTouristActivity;
import cn.prilatec.tourguide.ui.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the group and tourist tests: the screens are driven as the user does. */
public abstract class GroupTestBase extends GuideTestBase {

	/** The form newGroup filled last (it stays under the hub it opened). */
	protected AddTeamActivity form;

	/** The home list, launched as its tab does, once it has loaded the groups. */
	protected MainActivity home() {
		// The list loads in the background; either the empty state or an attached adapter means
		// the load is done.
		final MainActivity main = launch(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.rl_no_content).getVisibility() == View.VISIBLE
				|| list(main, R.id.lv_team).getAdapter() != null);
		return main;
	}

	/** Fills AddTeamActivity (date and time left at today/now) and saves: returns the hub it opens. */
	protected AddTouristActivity newGroup(String route, String place) {
		// Kept so a test can check that this form finishes along with its hub.
		form = launch(AddTeamActivity.class);
		type(form, R.id.et_road_name, route);
		type(form, R.id.et_gather_location, place);
		click(form, R.id.btn_save);
		return follow(AddTouristActivity.class);
	}

	/** Long-presses row i of a list as the touch screen ends it, and picks item n of the menu the app shows. */
	protected void longPress(ListView list, int i, int n) {
		View row = row(list, i);
		// Needs a long-click listener on the list. If the listener does not consume the press, a
		// click follows, as on a touch screen.
		if (!list.getOnItemLongClickListener().onItemLongClick(list, row, i, i)) {
			list.performItemClick(row, i, i);
		}
		idle();
		// Fails when no alert dialog has been shown.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
		idle();
	}

	protected TeamData team(String teamId) {
		return first(TeamData.class, "teamId", teamId);
	}
}
