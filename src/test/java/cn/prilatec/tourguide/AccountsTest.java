/*
 * Robolectric tests of a group's bookkeeping, the records list, record search and the record
 * tourist list, built on the group helpers in GroupToolsBase. Groups are either created through
 * the app or seeded on the ApiStubServer by pullGroups and then pulled by opening MainActivity.
 * openBook and addItem wrap the bookkeeping screen so that each step waits for the list or toast
 * it causes. The tests then check that saved costs and profit reach the records rows and the
 * personal centre totals, and which groups appear in records and search depending on their status.
 */
package cn.prilatec.tourguide;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.prilatec.tourguide.apistub.ApiStubServer;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.ui.BookKeepingActivity;
import cn.prilatec.tourguide.ui.MainActivity;
import cn.prilatec.tourguide.ui.NotificationActivity;
import cn.prilatec.tourguide.ui.PersonalCenterActivity;
import cn.prilatec.tourguide.ui.RecordActivity;
import cn.prilatec.tourguide.ui.RecordTouristActivity;
import cn.prilatec.tourguide.ui.SearchActivity;

import static org.junit.Assert.assertEquals;

public class AccountsTest extends GroupToolsBase {

	/**
	 * Waits until the item list holds the expected number of rows; a new group shows six default
	 * items, and one more after an item is added.
	 */
	private BookKeepingActivity openBook(TeamData team, int rows) {
		BookKeepingActivity book = launch(with(BookKeepingActivity.class, team));
		waitFor(() -> items(book).getChildCount() == rows);
		return book;
	}

	/**
	 * Resets toasts after the wait, so a later wait for the same text cannot match this toast.
	 */
	private void addItem(BookKeepingActivity book, String name, String cost, String toast) {
		type(book, R.id.et_new_item_name, name);
		type(book, R.id.et_new_item_cost, cost);
		click(book, R.id.btn_add_book_keeping_item);
		waitForToast(toast);
		ShadowToast.reset();
	}

	@Test
	public void bookkeepingTotalsReachRecordsAndPersonalCentre() {
		// A second group with its own item; it must not appear in records or add to this team's
		// totals, as the size check further down shows.
		TeamData other = newGroup("泰山三日游", "2030-08-01", "李四:13900004012");
		addItem(openBook(other, 6), "门票", "30", "添加成功！");
		TeamData team = newGroup("曲阜二日游", "2030-08-02", "张三:13900004011");
		NotificationActivity notify = launch(with(NotificationActivity.class, team));
		// Calling the tourist moves the group to status "1"; that status is what puts it on the
		// records list.
		click(row(notify, R.id.lv_notification, "张三").findViewById(R.id.rl_call_tourist));
		waitFor(() -> "1".equals(team("曲阜二日游").getStatus()));
		// Records and the personal centre are opened before any saving, so the later waits show
		// that they pick up the new totals.
		RecordActivity records = launch(RecordActivity.class);
		PersonalCenterActivity centre = launch(PersonalCenterActivity.class);

		BookKeepingActivity book = openBook(team, 6);
		assertEquals("交通费", text(items(book).getChildAt(0), R.id.tv_book_keeping_item_name));
		assertEquals("其他", text(items(book).getChildAt(5), R.id.tv_book_keeping_item_name));
		addItem(book, "门票", "50", "添加成功！");
		assertEquals(7, items(book).getChildCount());
		// An existing item name is refused and no row is added; the count stays at 7.
		addItem(book, "交通费", "9", "该项目已存在！");
		type(book, R.id.et_new_item_name, "");
		click(book, R.id.btn_add_book_keeping_item);
		assertEquals("请填写项目名称！", toast());
		assertEquals(7, items(book).getChildCount());
		// Total cost is the sum of the item costs: 100 for row 0, 200.5 for row 3 and 50 for the
		// added ticket item give 350.5.
		cost(book, 0, "100");
		cost(book, 3, "200.5");
		type(book, R.id.et_book_keeping_total_profit, "300");
		click(book, R.id.btn_save_book_keeping);
		waitForToast("保存成功！");
		waitForText(book, R.id.tv_book_keeping_total_cost, "总成本：350.5");

		// Reopening the book shows 7 rows with the saved cost and profit read back.
		BookKeepingActivity reopened = openBook(team, 7);
		assertEquals("200.5", text(items(reopened).getChildAt(3), R.id.et_book_keeping_item_cost));
		waitForText(reopened, R.id.et_book_keeping_total_profit, "300");
		waitFor(() -> "350.5元".equals(text(row(records, R.id.lv_record, "曲阜二日游"), R.id.tv_total_cost)));
		// Only this group is listed; the other group never got status "1".
		assertEquals(1, rows(list(records, R.id.lv_record)).size());
		View row = row(records, R.id.lv_record, "曲阜二日游");
		assertEquals("300元", text(row, R.id.tv_total_profit));
		// One tourist in the group, shown with the people suffix.
		assertEquals("1人", text(row, R.id.tv_tourist_count));
		waitForText(centre, R.id.tv_total_profit_money, "300元");
		assertEquals("1次", text(centre, R.id.tv_group_number));
	}

	/** Puts the account's groups on the stand-in ("route|date|status|name:phone,..."), then lets the app pull them. */
	private void pullGroups(String phone, String... groups) {
		// register returns the account id that the seeded groups belong to.
		String userId = register(phone);
		// The last four digits of the phone make the ids unique per account. For example, a phone
		// ending in 4101 gives group 0 the id "641010" and its first tourist "7410100".
		String base = phone.substring(phone.length() - 4);
		synchronized (server) {
			for (int i = 0; i < groups.length; i++) {
				String[] f = groups[i].split("\\|");
				ApiStubServer.Group g = new ApiStubServer.Group();
				g.id = "6" + base + i;
				g.accountId = userId;
				g.clientGroupId = "";
				g.name = f[0];
				g.setoffDate = f[1];
				g.setoffTime = "7:00";
				g.gatherLocation = "北站";
				g.status = f[2];
				g.carNumber = "浙A1234" + i;
				g.driverPhone = "13900009999";
				server.groups.put(g.id, g);
				// The tourist list is an optional fourth field; without it the group has no
				// tourists.
				String[] people = f.length > 3 ? f[3].split(",") : new String[0];
				for (int j = 0; j < people.length; j++) {
					ApiStubServer.Tourist t = new ApiStubServer.Tourist();
					t.id = "7" + base + i + j;
					t.groupId = g.id;
					t.clientGroupTouristId = "";
					t.name = people[j].split(":")[0];
					t.phone = people[j].split(":")[1];
					t.gender = "1";
					t.idNumber = "";
					t.memo = "";
					// The first person listed is marked as the group leader.
					t.isLeader = j == 0 ? "1" : "0";
					server.tourists.put(t.id, t);
				}
			}
		}
		// Opening MainActivity triggers the pull; each route is then awaited in the local store.
		launch(MainActivity.class);
		for (String group : groups) {
			String route = group.split("\\|")[0];
			waitFor(() -> team(route) != null);
		}
	}

	@Test
	public void recordsListGroupsUnderWayOrEndedWithTheirTourists() throws Exception {
		pullGroups("13900004101", "云南七日游|2030-09-01|2|王芳:13900004111,赵强:13900004112", "桂林五日游|2030-09-02|1|钱七:13900004113",
				"厦门三日游|2030-09-03|0|孙八:13900004114");
		// Deleting the group's totals row leaves the profit cell with the unit alone, "元".
		db().delete(first(BookKeepingStatisticsData.class, "teamId", team("桂林五日游").getTeamId())); // a group with no totals row
		RecordActivity records = launch(RecordActivity.class);
		// The status "0" group is left out; the groups with status 2 and 1 are listed in the order
		// they were seeded.
		assertEquals(Arrays.asList("云南七日游", "桂林五日游"), texts(list(records, R.id.lv_record), R.id.tv_road_name));
		assertEquals("元", text(row(records, R.id.lv_record, "桂林五日游"), R.id.tv_total_profit));
		View yunnan = row(records, R.id.lv_record, "云南七日游");
		assertEquals("2人", text(yunnan, R.id.tv_tourist_count));
		assertEquals("2030-09-01", text(yunnan, R.id.tv_start_date));
		click(yunnan.findViewById(R.id.tv_tourist_list));
		RecordTouristActivity list = follow(RecordTouristActivity.class);
		assertEquals("云南七日游", text(list, R.id.tv_road_name));
		assertEquals("北站", text(list, R.id.tv_gather_location));
		assertEquals("2", text(list, R.id.tv_tourist_count));
		assertEquals("浙A12340", text(list, R.id.tv_car_number));
		// The tourist rows load after the screen opens, so the test waits for both.
		waitFor(() -> rows(list(list, R.id.lv_tourist)).size() == 2);
		assertEquals("13900004112", text(row(list, R.id.lv_tourist, "赵强"), R.id.tv_phone));
		click(list, R.id.rl_back);
		assertEquals(true, list.isFinishing());
	}

	@Test
	public void recordSearchMatchesRouteOrDateOfGroupsUnderWayOrEnded() {
		pullGroups("13900004201", "黄山四日游|2030-10-01|2", "庐山三日游|2030-10-02|1", "衡山二日游|2030-11-03|0");
		RecordActivity records = launch(RecordActivity.class);
		click(records, R.id.rl_recod_search);
		SearchActivity search = follow(SearchActivity.class);
		// Both groups match the character, but the status "0" group is still left out, as in
		// records.
		type(search, R.id.et_search, "山");
		assertEquals(Arrays.asList("黄山四日游", "庐山三日游"), routes(search));
		type(search, R.id.et_search, "2030-10-02");
		assertEquals(Arrays.asList("庐山三日游"), routes(search));
		// Only the status "0" group has a date in that month, so nothing is listed.
		type(search, R.id.et_search, "2030-11");
		assertEquals(0, routes(search).size());
		type(search, R.id.et_search, "黄山");
		click(row(search, R.id.lv_search, "黄山四日游").findViewById(R.id.tv_tourist_list));
		assertEquals("黄山四日游", text(follow(RecordTouristActivity.class), R.id.tv_road_name));
		// Empty search text lists nothing, not every group.
		type(search, R.id.et_search, "");
		assertEquals(0, routes(search).size());
	}

	private List<String> routes(SearchActivity search) {
		return texts(list(search, R.id.lv_search), R.id.tv_road_name);
	}
}
