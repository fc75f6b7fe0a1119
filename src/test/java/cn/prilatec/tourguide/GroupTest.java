/*
 * Drives the home list, the new-group form with its date and time pickers, its validation, copying
 * a group by long press, the new-group hub, and the edit screen. Each test checks both what the
 * screens show and the rows stored through DbUtils. The asserts rely on group ids being assigned
 * as strings counting from "1" in creation order.
 */
package cn.prilatec.tourguide;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import cn.prilatec.tourguide.entity.BookKeepingData;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.ui.AddTeamActivity;
import cn.prilatec.tourguide.ui.AddTouristActivity;
import cn.prilatec.tourguide.ui.EditTeamInfoActivity;
import cn.prilatec.tourguide.ui.MainActivity;
import cn.prilatec.tourguide.ui.PlanGroupDetailsActivity;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home list, new group, new-group hub, edit a group. */
public class GroupTest extends GroupTestBase {

	/**
	 * Two groups are created and the hub is closed after each. Row 1 is the one created second, so
	 * the list is expected in creation order.
	 */
	@Test
	public void homeListShowsMyGroupsAndThePlanCount() throws Exception {
		final MainActivity main = home();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_content).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_content).getVisibility());

		click(newGroup("千岛湖二日游", "湖滨广场"), R.id.btn_finish);
		click(newGroup("乌镇一日游", "东站北广场"), R.id.btn_finish);
		final ListView teams = list(main, R.id.lv_team);
		waitFor(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_content).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_no_content).getVisibility());
		assertEquals("您目前有2个出团计划", text(main, R.id.tv_is_plan));
		View second = row(teams, 1);
		assertEquals("乌镇一日游", text(second, R.id.tv_road_name));
		assertEquals("东站北广场", text(second, R.id.tv_gather_location));
		assertEquals(today("yyyy-MM-dd"), text(second, R.id.tv_start_date));
		assertEquals("0", text(second, R.id.tv_tourist_count));
		assertEquals("等待出团", text(second, R.id.tv_status));
		assertEquals(Arrays.asList("1", "2"), teamIds());
		// a reload leaves the rows on screen as they are until its result arrives
		EventBus.getDefault().post(new ChangeTeamEvent());
		// The serial executor runs tasks in the order they were queued, so the latch opens only
		// after any earlier task has finished its background part. The main looper is not idled,
		// so no result has been delivered yet.
		CountDownLatch read = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
		read.await();
		assertEquals(2, teams.getAdapter().getCount());

		// Clicking position 1 opens the details screen with that row's group and, as teamCounts,
		// the number of groups listed (2).
		teams.performItemClick(second, 1, 1);
		Intent details = shadowOf(app()).getNextStartedActivity();
		assertEquals(PlanGroupDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("乌镇一日游", ((TeamData) details.getSerializableExtra("teamData")).getRoadName());
		assertEquals(2, details.getIntExtra("teamCounts", -1));
	}

	/**
	 * Collects the id of every stored group in the order the query returns them; the list is empty
	 * when none exist.
	 */
	private List<String> teamIds() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (TeamData team : stored(TeamData.class)) {
			ids.add(team.getTeamId());
		}
		return ids;
	}

	/**
	 * The pickers are driven directly: onDayOfMonthSelected then done, and setTime then
	 * done_button.
	 */
	@Test
	public void createGroupWithDateAndTimePickers() throws Exception {
		click(home(), R.id.image_add_team);
		AddTeamActivity form = follow(AddTeamActivity.class);
		type(form, R.id.et_road_name, "西湖一日游");
		click(form, R.id.et_start_date);
		DatePickerDialog date = (DatePickerDialog) form.getSupportFragmentManager().findFragmentByTag(AddTeamActivity.DATEPICKER_TAG);
		date.onDayOfMonthSelected(2026, Calendar.MARCH, 5);
		click(date.getDialog().findViewById(R.id.done));
		click(form, R.id.et_gather_time);
		TimePickerDialog time = (TimePickerDialog) form.getSupportFragmentManager().findFragmentByTag(AddTeamActivity.TIMEPICKER_TAG);
		((RadialPickerLayout) time.getDialog().findViewById(R.id.time_picker)).setTime(9, 5);
		click(time.getDialog().findViewById(R.id.done_button));
		assertEquals("2026-03-05", text(form, R.id.et_start_date));
		// The hour 9 is not zero-padded, while the minute 5 becomes "05".
		assertEquals("9:05", text(form, R.id.et_gather_time));
		type(form, R.id.et_gather_location, "断桥");
		type(form, R.id.et_car_number, "浙A12345");
		type(form, R.id.et_driver_phone, "13800000701");
		click(form, R.id.btn_save);

		assertEquals("新增团期成功！", toast());
		AddTouristActivity hub = follow(AddTouristActivity.class);
		// The hub receives the new group's id as a string extra.
		assertEquals("1", hub.getIntent().getStringExtra("teamId"));
		TeamData team = team("1");
		// The account id, status and tourist count are stored as the string "0".
		assertEquals(Arrays.asList("西湖一日游", "2026-03-05", "9:05", "断桥", "浙A12345", "13800000701", "0", "0", "0"),
				Arrays.asList(team.getRoadName(), team.getStartDate(), team.getGatherTime(), team.getGatherLocation(),
						team.getCarNumber(), team.getDriverPhone(), team.getAccountId(), team.getStatus(), team.getTouristCount()));
		// The creation date uses the MM-dd pattern, so it carries no year.
		assertEquals(today("MM-dd"), team.getCreateTeamDate());
		List<String> items = new ArrayList<String>();
		// Saving a group also stores six bookkeeping items and one statistics row, all tied to
		// team id "1".
		for (BookKeepingData item : stored(BookKeepingData.class)) {
			assertEquals("1", item.getTeamId());
			items.add(item.getItemName());
		}
		assertEquals(Arrays.asList("交通费", "停车费", "景点费", "住宿费", "礼物费", "其他"), items);
		assertEquals("1", stored(BookKeepingStatisticsData.class).get(0).getTeamId());
	}

	/**
	 * Each save shows a toast for only the first failing check, in this order: road name, start
	 * date, gather time, gather location, driver phone. A road name of spaces counts as missing.
	 */
	@Test
	public void groupFormRefusesMissingFieldsAndABadDriverPhone() throws Exception {
		AddTeamActivity form = launch(AddTeamActivity.class);
		type(form, R.id.et_road_name, "  ");
		click(form, R.id.btn_save);
		assertEquals("请填写线路名称!", toast());
		type(form, R.id.et_road_name, "黄山");
		type(form, R.id.et_start_date, "");
		click(form, R.id.btn_save);
		assertEquals("请填写出发日期!", toast());
		type(form, R.id.et_start_date, "2026-05-01");
		type(form, R.id.et_gather_time, "");
		click(form, R.id.btn_save);
		assertEquals("请填写集合时间!", toast());
		type(form, R.id.et_gather_time, "8:30");
		click(form, R.id.btn_save);
		assertEquals("请填写集合地点!", toast());
		type(form, R.id.et_gather_location, "屯溪");
		type(form, R.id.et_driver_phone, "12800000702");
		click(form, R.id.btn_save);
		assertEquals("请填写合法手机号!", toast());
		// No check that fails stores a group or starts a screen.
		assertTrue(stored(TeamData.class).isEmpty());
		assertNull(shadowOf(app()).getNextStartedActivity());

		// the driver phone is optional
		type(form, R.id.et_driver_phone, "");
		click(form, R.id.btn_save);
		assertEquals("新增团期成功！", toast());
		follow(AddTouristActivity.class);
	}

	@Test
	public void copySimilarRouteFillsTheFormExceptTheDate() throws Exception {
		MainActivity main = home();
		// a group with every field set; the date differs from today
		AddTeamActivity first = launch(AddTeamActivity.class);
		type(first, R.id.et_road_name, "泰山");
		type(first, R.id.et_start_date, "2026-06-01");
		type(first, R.id.et_gather_time, "6:40");
		type(first, R.id.et_gather_location, "泰安站");
		type(first, R.id.et_car_number, "鲁J0001");
		type(first, R.id.et_driver_phone, "13800000703");
		click(first, R.id.btn_save);
		click(follow(AddTouristActivity.class), R.id.btn_finish);

		// Menu item 2 of the long-press menu opens a prefilled AddTeamActivity.
		longPress(list(main, R.id.lv_team), 0, 2);
		AddTeamActivity copy = follow(AddTeamActivity.class);
		assertNull(shadowOf(app()).getNextStartedActivity()); // the long press did not also open the group
		// Every field is copied except the start date, which is reset to today.
		assertEquals(Arrays.asList("泰山", today("yyyy-MM-dd"), "6:40", "泰安站", "鲁J0001", "13800000703"),
				Arrays.asList(text(copy, R.id.et_road_name), text(copy, R.id.et_start_date), text(copy, R.id.et_gather_time),
						text(copy, R.id.et_gather_location), text(copy, R.id.et_car_number), text(copy, R.id.et_driver_phone)));
		assertEquals(copy.getResources().getColor(R.color.black),
				((TextView) copy.findViewById(R.id.et_gather_time)).getCurrentTextColor());
		click(copy, R.id.btn_save);
		// The copy is saved as a new group with id "2".
		assertEquals(Arrays.asList("泰山", today("yyyy-MM-dd")), Arrays.asList(team("2").getRoadName(), team("2").getStartDate()));
	}

	@Test
	public void newGroupHubShowsTheGroupAndClosesWithTheForm() throws Exception {
		MainActivity main = home();
		AddTouristActivity hub = newGroup("黄山三日游", "火车站");
		assertEquals("您已成功创建了" + today("yyyy-MM-dd") + "出发的黄山三日游团次", text(hub, R.id.tv_create_team));
		assertEquals("黄山三日游", text(hub, R.id.tv_road_name));
		assertEquals("火车站", text(hub, R.id.tv_gather_location));

		// An empty partner field adds just the one tourist, so the count shows 1.
		addTourist(hub, "张三", "13800000711", "");
		ListView tourists = list(hub, R.id.lv_tourist);
		assertEquals("张三", text(row(tourists, 0), R.id.tv_tourist_name));
		assertEquals("1", text(hub, R.id.tv_tourist_count));
		// btn_add_tourist starts EditTeamInfoActivity with the group, including its current
		// tourist count.
		click(hub, R.id.btn_add_tourist);
		Intent edit = shadowOf(app()).getNextStartedActivity();
		assertEquals(EditTeamInfoActivity.class.getName(), edit.getComponent().getClassName());
		TeamData passed = (TeamData) edit.getSerializableExtra("teamData");
		assertEquals("1", passed.getTeamId());
		assertEquals("黄山三日游", passed.getRoadName());
		assertEquals("1", passed.getTouristCount());

		// Menu item 0 deletes the tourist, from both the screen and storage.
		longPress(tourists, 0, 0);
		waitForToast("删除成功");
		assertEquals("0", text(hub, R.id.tv_tourist_count));
		assertEquals(0, tourists.getAdapter().getCount());
		assertTrue(stored(TouristData.class).isEmpty());

		// Finishing the hub also finishes the form under it (the form field set by newGroup),
		// while the home list stays open.
		click(hub, R.id.btn_finish);
		assertTrue(hub.isFinishing());
		assertTrue(form.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void editGroupStoresTheChangedFields() throws Exception {
		MainActivity main = home();
		click(newGroup("庐山二日游", "九江站"), R.id.btn_finish);
		final ListView teams = list(main, R.id.lv_team);
		// The row's image_edit opens the edit screen filled with that group's fields.
		click(row(teams, 0).findViewById(R.id.image_edit));
		EditTeamInfoActivity edit = follow(EditTeamInfoActivity.class);
		assertEquals("庐山二日游", text(edit, R.id.et_road_name));
		type(edit, R.id.et_road_name, "庐山三日游");
		type(edit, R.id.et_start_date, "2026-04-01");
		type(edit, R.id.et_gather_time, "7:30");
		type(edit, R.id.et_gather_location, "南昌站");
		type(edit, R.id.et_car_number, "赣A12345");
		type(edit, R.id.et_driver_phone, "13900000721");
		click(edit, R.id.btn_finish);

		assertTrue(edit.isFinishing());
		TeamData team = team("1");
		assertEquals(Arrays.asList("庐山三日游", "2026-04-01", "7:30", "南昌站", "赣A12345", "13900000721"),
				Arrays.asList(team.getRoadName(), team.getStartDate(), team.getGatherTime(), team.getGatherLocation(),
						team.getCarNumber(), team.getDriverPhone()));
		// The home row shows the new name only after the list reloads, so the test waits for it.
		waitFor(() -> "庐山三日游".equals(text(row(teams, 0), R.id.tv_road_name)));
	}

	@Test
	public void editScreenRecountsOnDeleteAndBackKeepsTheStoredGroup() throws Exception {
		MainActivity main = home();
		AddTouristActivity hub = newGroup("武夷山", "南平站");
		// A partner value of "2" makes the stored tourist count 2 for a single added name.
		addTourist(hub, "李四", "13800000731", "2");
		waitFor(() -> "2".equals(team("1").getTouristCount())); // stored before the list reloads
		click(hub, R.id.btn_finish);
		final ListView teams = list(main, R.id.lv_team);
		waitFor(() -> "2".equals(text(row(teams, 0), R.id.tv_tourist_count)));
		click(row(teams, 0).findViewById(R.id.image_edit));
		EditTeamInfoActivity edit = follow(EditTeamInfoActivity.class);
		assertEquals("2", text(edit, R.id.et_tourist_count));
		// Without a key listener the count field cannot be typed into; it changes only through
		// adds and deletes.
		assertNull(((TextView) edit.findViewById(R.id.et_tourist_count)).getKeyListener());

		ListView tourists = list(edit, R.id.lv_tourist);
		assertEquals("李四团队1", text(row(tourists, 1), R.id.tv_tourist_name));
		// Here the long press goes to the row's rl_tourist_item view, and the menu it opens must
		// be the latest AlertDialog.
		longPress(row(tourists, 1).findViewById(R.id.rl_tourist_item));
		assertEquals(ShadowAlertDialog.getLatestAlertDialog(), dialog());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForToast("删除成功");
		waitFor(() -> "1".equals(text(edit, R.id.et_tourist_count)));
		assertEquals("1", team("1").getTouristCount());

		type(edit, R.id.et_road_name, "武夷山北线");
		// Leaving with back stores nothing, so the typed road name is discarded.
		edit.onBackPressed();
		idle();
		assertTrue(edit.isFinishing());
		assertEquals("武夷山", team("1").getRoadName());
	}
}
