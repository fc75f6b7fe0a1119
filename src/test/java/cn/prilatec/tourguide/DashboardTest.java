/*
 * Builds a three-tourist group through the app's own screens and opens the group dashboard with
 * it. It checks that every tool tile starts empty. It then visits each tool screen in turn, does
 * one action there, leaves through rl_back, and waits for the matching dashboard tile to show the
 * new summary. Later steps rely on what earlier ones left behind; the group status, for instance,
 * is checked right after the first notification.
 */
package cn.prilatec.tourguide;

import org.junit.Test;

import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.ui.BookKeepingActivity;
import cn.prilatec.tourguide.ui.NotificationActivity;
import cn.prilatec.tourguide.ui.OrderLunchActivity;
import cn.prilatec.tourguide.ui.PlanGroupDetailsActivity;
import cn.prilatec.tourguide.ui.RollCallActivity;
import cn.prilatec.tourguide.ui.SpearateRoomActivity;

import static org.junit.Assert.assertEquals;

public class DashboardTest extends GroupToolsBase {

	@Test
	public void eachToolRefreshesItsTileOnTheWayBack() {
		TeamData team = newGroup("黄山二日游", "2030-05-01", "张三:13800000001", "李四:13800000002", "王五:13800000003");
		// The teamCounts extra of 1 is what the plan-count line reports.
		PlanGroupDetailsActivity dash = launch(with(PlanGroupDetailsActivity.class, team).putExtra("teamCounts", 1));
		assertEquals("您目前有1个出团计划", text(dash, R.id.tv_is_plan));
		assertEquals("黄山二日游", text(dash, R.id.tv_road_name));
		assertEquals("2030-05-01", text(dash, R.id.tv_start_date));
		// Three "name:phone" entries were given to newGroup, so the tourist count reads 3.
		assertEquals("3", text(dash, R.id.tv_tourist_count));
		assertEquals("等待出团", text(dash, R.id.tv_status));
		for (int tile : new int[] { R.id.tv_notification, R.id.tv_call_the_roll, R.id.tv_ordering_meal, R.id.tv_room_assignment,
				R.id.tv_accounting }) {
			assertEquals("", text(dash, tile));
		}

		click(dash, R.id.rl_notification);
		NotificationActivity notify = follow(NotificationActivity.class);
		waitForText(notify, R.id.tv_un_notification_counts, "3");
		click(row(notify, R.id.lv_notification, "张三").findViewById(R.id.rl_call_tourist));
		// The simulated call broadcasts have to arrive before the dialog's button is pressed; that
		// press marks the tourist done, and the count drops from 3 to 2.
		callEnds();
		click(dialog().findViewById(R.id.tv_notification));
		waitForText(notify, R.id.tv_un_notification_counts, "2");
		click(notify, R.id.rl_back);
		waitForText(dash, R.id.tv_notification, "尚有2个电话未通知");
		waitForText(dash, R.id.tv_status, "正在出团...");

		click(dash, R.id.rl_call_the_roll);
		RollCallActivity roll = follow(RollCallActivity.class);
		click(row(roll, R.id.lv_roll_call, "李四").findViewById(R.id.cb_roll_call));
		waitForText(roll, R.id.tv_un_arrive_counts, "1");
		click(roll, R.id.rl_back);
		waitForText(dash, R.id.tv_call_the_roll, "已到2人\n未到1人\n缺席0人");

		click(dash, R.id.rl_ordering_meal);
		OrderLunchActivity lunch = follow(OrderLunchActivity.class);
		click(lunch, R.id.btn_order_all);
		waitForText(lunch, R.id.tv_ordered_counts, "已有3人订餐");
		click(lunch, R.id.rl_back);
		waitForText(dash, R.id.tv_ordering_meal, "已有3人订餐");

		click(dash, R.id.rl_room_assignment);
		SpearateRoomActivity rooms = follow(SpearateRoomActivity.class);
		// Selecting one tourist and confirming room type one on the dialog yields one single room.
		// The dashboard tile reflects this as one single, zero double and zero triple rooms.
		click(row(rooms, R.id.lv_spearate_room, "张三").findViewById(R.id.cb_spearate_room));
		click(rooms, R.id.rl_distribution_room);
		click(dialog().findViewById(R.id.rb_room_type_one));
		click(dialog().findViewById(R.id.btn_sure));
		waitForText(rooms, R.id.tv_single_room_number, "1");
		click(rooms, R.id.rl_back);
		waitForText(dash, R.id.tv_room_assignment, "1间单人\n0间双人\n0间三人");

		click(dash, R.id.rl_accounting);
		BookKeepingActivity book = follow(BookKeepingActivity.class);
		// Six item rows are expected, one for each default item that creating a group stores.
		waitFor(() -> items(book).getChildCount() == 6);
		// A cost of 120 on the first item comes back on the tile as a decimal, 120.0, while the
		// typed profit 80 is shown as entered.
		cost(book, 0, "120");
		type(book, R.id.et_book_keeping_total_profit, "80");
		click(book, R.id.btn_save_book_keeping);
		waitForToast("保存成功！");
		click(book, R.id.rl_back);
		waitForText(dash, R.id.tv_accounting, "总获利：80\n总成本：120.0");
	}
}
