/*
 * Robolectric tests for the group tools: roll call, room assignment with its form checks, and
 * lunch ordering. Each test builds a group with newGroup and opens a tool screen on it directly or
 * from PlanGroupDetailsActivity. It taps rows and buttons, then checks row labels, counters and
 * rows stored in the database. Counters and stored rows are read through waitForText and waitFor,
 * as they change after the taps.
 */
package cn.prilatec.tourguide;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;


import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.ui.OrderLunchActivity;
import cn.prilatec.tourguide.ui.PlanGroupDetailsActivity;
import cn.prilatec.tourguide.ui.RollCallActivity;
import cn.prilatec.tourguide.ui.SpearateRoomActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ToolsTest extends GroupToolsBase {

	/**
	 * The arrival or lunch label on the named tourist's row in the given list.
	 */
	private String status(Activity screen, int list, String name) {
		return text(row(screen, list, name), R.id.tv_arrive_status);
	}

	/**
	 * Tapping a row's checkbox marks 未到, and a long press marks 缺席, stored as arrive status "2". A
	 * second long press clears the mark. Each mark raises the not-arrived counter and clearing
	 * lowers it.
	 */
	@Test
	public void rollCallMarksNotArrivedAndAbsentThenStartsAgain() {
		TeamData team = newGroup("灵隐寺半日游", "2030-07-01", "张三:13900003011", "李四:13900003012", "王五:13900003013");
		RollCallActivity roll = launch(with(RollCallActivity.class, team));
		waitForText(roll, R.id.tv_un_arrive_counts, "0");
		click(row(roll, R.id.lv_roll_call, "张三").findViewById(R.id.cb_roll_call));
		assertEquals("未到", status(roll, R.id.lv_roll_call, "张三"));
		waitForText(roll, R.id.tv_un_arrive_counts, "1");
		CheckBox li = (CheckBox) row(roll, R.id.lv_roll_call, "李四").findViewById(R.id.cb_roll_call);
		longPress(li);
		assertFalse(li.isChecked());
		assertEquals("缺席", status(roll, R.id.lv_roll_call, "李四"));
		waitForText(roll, R.id.tv_un_arrive_counts, "2");
		assertEquals("2", tourists(team.getTeamId()).get(1).getArriveStatus());
		longPress(row(roll, R.id.lv_roll_call, "李四").findViewById(R.id.cb_roll_call));
		assertEquals("", status(roll, R.id.lv_roll_call, "李四"));
		waitForText(roll, R.id.tv_un_arrive_counts, "1");

		ListView list = list(roll, R.id.lv_roll_call);
		Object before = list.getAdapter();
		// Starting again swaps in a new adapter. Waiting for that change makes sure the rebuilt
		// list is read, not the old one.
		click(roll, R.id.rl_roll_call_again);
		waitFor(() -> list.getAdapter() != before);
		assertEquals("", status(roll, R.id.lv_roll_call, "张三"));
		assertEquals("0", text(roll, R.id.tv_un_arrive_counts));
		TeamData stamped = team("灵隐寺半日游");
		// The roll-call time is stamped as two-digit hour and minute and shown beside today's
		// MM.dd date. The first tourist's stored arrive status returns to "0".
		assertTrue(stamped.getRollCallTime(), stamped.getRollCallTime().matches("\\d\\d:\\d\\d"));
		assertEquals(stamped.getRollCallTime(), text(roll, R.id.tv_roll_call_time));
		assertEquals(today("MM.dd"), text(roll, R.id.tv_roll_call_date));
		assertEquals("0", tourists(team.getTeamId()).get(0).getArriveStatus());
		click(roll, R.id.iv_back);
		assertTrue(roll.isFinishing());
	}

	/**
	 * Rooms are numbered per group, so the other group's room and this group's room are both group
	 * 1. Nothing done here changes the other group's row: group "1", number 8208, and type "0"
	 * from rb_room_type_one.
	 */
	@Test
	public void roomsAreMadeRenamedInTheirOwnGroupOnlyAndReset() {
		TeamData other = newGroup("舟山二日游", "2030-07-02", "甲:13900003111");
		SpearateRoomActivity otherRooms = launch(with(SpearateRoomActivity.class, other));
		makeRoom(otherRooms, "甲", R.id.rb_room_type_one, "8208");
		TeamData team = newGroup("绍兴二日游", "2030-07-03", "张三:13900003112", "李四:13900003113", "王五:13900003114");
		PlanGroupDetailsActivity dash = launch(with(PlanGroupDetailsActivity.class, team));
		click(dash, R.id.rl_room_assignment);
		SpearateRoomActivity rooms = follow(SpearateRoomActivity.class);
		makeRoom(rooms, "张三", R.id.rb_room_type_two, null);
		click(row(rooms, R.id.lv_spearate_room, "李四").findViewById(R.id.cb_spearate_room));
		View zhang = row(rooms, R.id.lv_spearate_room, "张三");
		assertEquals("组1", text(zhang, R.id.tv_group));
		assertEquals("双人房", text(zhang, R.id.tv_room_number));

		// Tapping the row opens the edit dialog with the room type as hint. The number typed is
		// added after the type, giving 双人房 301.
		click(zhang.findViewById(R.id.ll_item));
		Dialog edit = dialog();
		assertEquals("双人房", ((TextView) edit.findViewById(R.id.et_room_number)).getHint().toString());
		type(edit, R.id.et_room_number, "301");
		click(edit.findViewById(R.id.btn_sure));
		waitFor(() -> "双人房 301".equals(text(row(rooms, R.id.lv_spearate_room, "张三"), R.id.tv_room_number)));
		assertEquals("", text(row(rooms, R.id.lv_spearate_room, "王五"), R.id.tv_group));
		SpearateRoomData untouched = room(other);
		assertEquals("1", untouched.getGroupId());
		assertEquals("8208", untouched.getRoomNumber());
		assertEquals("0", untouched.getRoomType());
		click(rooms, R.id.rl_back);
		// Back on the dashboard, the summary counts rooms per type, here one double.
		waitForText(dash, R.id.tv_room_assignment, "0间单人\n1间双人\n0间三人");

		click(dash, R.id.rl_room_assignment);
		SpearateRoomActivity again = follow(SpearateRoomActivity.class);
		waitForText(again, R.id.tv_two_room_number, "1");
		// Redistributing clears only this group's rooms, and afterwards the dashboard summary is
		// empty.
		click(again, R.id.rl_distribution_again);
		waitForText(again, R.id.tv_two_room_number, "0");
		assertEquals("", text(row(again, R.id.lv_spearate_room, "张三"), R.id.tv_group));
		assertEquals("1", room(other).getGroupId());
		click(again, R.id.rl_back);
		waitForText(dash, R.id.tv_room_assignment, "");
	}

	/**
	 * Waits for the rows to load, then ticks the first tourist and opens the distribution dialog.
	 * It picks the type, types the number if one is given and confirms, then waits until the row
	 * shows a group label.
	 */
	private void makeRoom(SpearateRoomActivity rooms, String first, int type, String number) {
		waitFor(() -> rows(list(rooms, R.id.lv_spearate_room)).size() > 0);
		click(row(rooms, R.id.lv_spearate_room, first).findViewById(R.id.cb_spearate_room));
		click(rooms, R.id.rl_distribution_room);
		Dialog d = dialog();
		click(d.findViewById(type));
		if (number != null) {
			type(d, R.id.et_room_number, number);
		}
		click(d.findViewById(R.id.btn_sure));
		waitFor(() -> !"".equals(text(row(rooms, R.id.lv_spearate_room, first), R.id.tv_group)));
	}

	/**
	 * The first stored room row with the group's team id.
	 */
	private SpearateRoomData room(TeamData team) {
		return first(SpearateRoomData.class, "teamId", team.getTeamId());
	}

	/**
	 * With no tourists, both buttons only show a toast. The form then checks room number, room
	 * type and a ticked tourist, in that order. The dialog stays open and the room row keeps group
	 * "0".
	 */
	@Test
	public void roomFormNeedsTouristsANumberATypeAndSomeoneTicked() {
		TeamData empty = newGroup("空团", "2030-07-04");
		SpearateRoomActivity none = launch(with(SpearateRoomActivity.class, empty));
		click(none, R.id.rl_distribution_room);
		assertEquals("暂无游客信息，无法进行分房！", toast());
		click(none, R.id.rl_distribution_again);
		assertEquals("暂无游客信息，无法重新分房！", toast());

		TeamData team = newGroup("楠溪江一日游", "2030-07-05", "张三:13900003211");
		SpearateRoomActivity rooms = launch(with(SpearateRoomActivity.class, team));
		waitFor(() -> rows(list(rooms, R.id.lv_spearate_room)).size() == 1);
		click(rooms, R.id.rl_distribution_room);
		Dialog d = dialog();
		click(d.findViewById(R.id.btn_sure));
		assertEquals("请填写房号！", toast());
		type(d, R.id.et_room_number, "101");
		click(d.findViewById(R.id.btn_sure));
		assertEquals("请选择房间类型！", toast());
		click(d.findViewById(R.id.rb_room_type_three));
		click(d.findViewById(R.id.btn_sure));
		assertEquals("您还没有选选择人员!", toast());
		assertTrue(d.isShowing());
		assertEquals("0", room(team).getGroupId());
	}

	/**
	 * Waiting for the last row's 未订餐 and then settling makes sure every row has read its state
	 * before the 0 count is checked. Ordering for one tourist sets the group's order-lunch time to
	 * today's MM.dd. Order-all then moves the counter to 3 and cancel-all back to 0.
	 */
	@Test
	public void lunchIsOrderedForOneThenAllThenNone() {
		TeamData team = newGroup("乌镇一日游", "2030-07-06", "张三:13900003311", "李四:13900003312", "王五:13900003313");
		OrderLunchActivity lunch = launch(with(OrderLunchActivity.class, team));
		waitFor(() -> "未订餐".equals(status(lunch, R.id.lv_order_lunch, "王五")));
		settle(); // every row has read its state
		assertEquals("已有0人订餐", text(lunch, R.id.tv_ordered_counts));
		click(row(lunch, R.id.lv_order_lunch, "张三").findViewById(R.id.cb_roll_call));
		assertEquals("已订餐", status(lunch, R.id.lv_order_lunch, "张三"));
		waitForText(lunch, R.id.tv_ordered_counts, "已有1人订餐");
		waitFor(() -> today("MM.dd").equals(team("乌镇一日游").getOrderLunchTime()));

		click(lunch, R.id.btn_order_all);
		waitForText(lunch, R.id.tv_ordered_counts, "已有3人订餐");
		waitFor(() -> "已订餐".equals(status(lunch, R.id.lv_order_lunch, "王五")));
		click(lunch, R.id.btn_cancel_all_order);
		waitForText(lunch, R.id.tv_ordered_counts, "已有0人订餐");
		waitFor(() -> "未订餐".equals(status(lunch, R.id.lv_order_lunch, "张三")));
	}
}
