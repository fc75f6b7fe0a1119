/*
 * Robolectric tests for moving groups and tourists between the app's database and the stub server.
 * Server data is seeded or searched through the server's maps under its lock, and local rows are
 * read with stored. saveGroup waits for each new group's upload before it returns, so later steps
 * can rely on its server id. The tests cover the login pull and a repeat pull, uploads on save, on
 * the periodic alarm, on finish and on leaving the tourist hub, the account filter on uploads, and
 * deleting a group with or without its server copy.
 */
package cn.prilatec.tourguide;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import cn.prilatec.tourguide.apistub.ApiStubServer;
import cn.prilatec.tourguide.entity.BookKeepingData;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.event.GetServerTeamInfoEvent;
import cn.prilatec.tourguide.receiver.AlarmReceiver;
import cn.prilatec.tourguide.ui.AddTeamActivity;
import cn.prilatec.tourguide.ui.AddTouristActivity;
import cn.prilatec.tourguide.ui.LoginActivity;
import cn.prilatec.tourguide.ui.MainActivity;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pull my groups, upload groups and tourists (also by the alarm), delete a group. */
public class SyncTest extends GuideTestBase {

	/**
	 * Linear search of the server's groups by account and name, returning null when none matches.
	 */
	private ApiStubServer.Group serverGroup(String accountId, String name) {
		synchronized (server) {
			for (ApiStubServer.Group g : server.groups.values()) {
				if (g.accountId.equals(accountId) && g.name.equals(name)) {
					return g;
				}
			}
			return null;
		}
	}

	/**
	 * Linear search of the server's tourists by group id and phone, returning null when none
	 * matches.
	 */
	private ApiStubServer.Tourist serverTourist(String groupId, String phone) {
		synchronized (server) {
			for (ApiStubServer.Tourist t : server.tourists.values()) {
				if (t.groupId.equals(groupId) && t.phone.equals(phone)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * Puts one group with a single leader tourist on the server as if it had been uploaded
	 * earlier. The tourist's phone is "139022" plus the last five digits of touristId, so "92811"
	 * gives 13902292811.
	 */
	private void seedServerGroup(String id, String accountId, String name, String status, String touristId, String touristName) {
		ApiStubServer.Group g = new ApiStubServer.Group();
		g.id = id;
		g.accountId = accountId;
		g.clientGroupId = "1";
		g.name = name;
		g.setoffDate = "2030-05-01";
		g.setoffTime = "8:30";
		g.gatherLocation = "天安门";
		g.status = status;
		g.carNumber = "京A12345";
		g.driverPhone = "13902201999";
		ApiStubServer.Tourist t = new ApiStubServer.Tourist();
		t.id = touristId;
		t.groupId = id;
		t.clientGroupTouristId = "1";
		t.name = touristName;
		t.phone = "139022" + touristId.substring(touristId.length() - 5);
		t.gender = "1";
		t.idNumber = "";
		t.memo = "";
		t.isLeader = "1";
		synchronized (server) {
			server.groups.put(id, g);
			server.tourists.put(t.id, t);
		}
	}

	/** Saves a new group on the add screen and waits until its upload stored the server's id. */
	private TeamData saveGroup(String route) throws Exception {
		AddTeamActivity add = launch(AddTeamActivity.class);
		type(add, R.id.et_road_name, route);
		type(add, R.id.et_gather_location, "集散中心");
		click(add, R.id.btn_save);
		assertEquals("新增团期成功！", toast());
		// A one-element array lets the lambda, which cannot assign a local variable, hand out the
		// row it reads.
		TeamData[] team = new TeamData[1];
		// Exactly one row must carry this route. It is re-read by id inside the wait because the
		// upload writes the server id later.
		List<TeamData> saved = stored(TeamData.class, "roadName", route);
		assertEquals(1, saved.size());
		waitFor(() -> {
			team[0] = db().findById(TeamData.class, saved.get(0).getId());
			return !"0".equals(team[0].getServerId());
		});
		return team[0];
	}

	/** The hub's 添加游客 dialog, filled in and confirmed. */
	private void addTourist(Activity hub, String name, String phone) {
		// Calls the base class's four-argument form with an empty last argument, then expects the
		// success toast.
		addTourist(hub, name, phone, "");
		assertEquals("新增成功！", toast());
	}

	private Callable<Boolean> serverHolds(String groupId, String phone) {
		return () -> serverTourist(groupId, phone) != null;
	}

	/**
	 * Waits until the group list's adapter exists and shows exactly count rows.
	 */
	private ListView teamList(MainActivity main, int count) {
		ListView list = list(main, R.id.lv_team);
		settle();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** Long-press on the first row, 删除, then the confirm dialog with the server box as given. */
	private void deleteFirstRow(MainActivity main, boolean onServerToo, boolean confirm) {
		ListView list = teamList(main, 1);
		// Calls the long-click listener directly on the first row rather than simulating a touch.
		list.getOnItemLongClickListener().onItemLongClick(list, rows(list).get(0), 0, 0);
		idle();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("删除", menu.getItems()[0]);
		menu.clickOnItem(0);
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(ask).getTitle());
		((CheckBox) ask.findViewById(R.id.cb_delete_server_info)).setChecked(onServerToo);
		click(ask.getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
	}

	@Test
	public void loginPullsMyServerGroupsIntoTheListAndTheDatabase() throws Exception {
		String phone = "13902200028";
		String id = register(phone);
		seedServerGroup("92801", id, "长城一日游", "1", "92811", "张三");
		seedServerGroup("92802", id, "故宫半日游", "0", "92812", "李四");
		// Clearing the preferences drops the local login, and the seeded groups exist only on the
		// server.
		prefs().edit().clear().commit(); // a new install: the groups are only on the server

		MainActivity main = launch(MainActivity.class);
		Activity login = launch(LoginActivity.class);
		type(login, R.id.et_login_account, phone);
		type(login, R.id.et_loginpassword, PASSWORD);
		click(login, R.id.btn_login);
		// Logging in starts the pull, and 获取成功 is the toast it shows on completion.
		waitForToast("获取成功");
		List<View> shown = rows(teamList(main, 2));
		assertEquals("长城一日游", text(shown.get(0), R.id.tv_road_name));
		assertEquals("故宫半日游", text(shown.get(1), R.id.tv_road_name));
		assertEquals("您目前有2个出团计划", text(main, R.id.tv_is_plan));

		// The pulled group keeps the server id, is owned by the logged-in account and counts its
		// one tourist. It gets six bookkeeping rows, and its tourist is linked to it as leader.
		TeamData team = stored(TeamData.class, "serverId", "92801").get(0);
		assertEquals(id, team.getAccountId());
		assertEquals("1", team.getTouristCount());
		assertEquals(6, stored(BookKeepingData.class, "teamId", team.getTeamId()).size());
		assertEquals("张三", stored(TouristData.class, "touristId", "92811").get(0).getName());
		TeamTouristData link = stored(TeamTouristData.class, "touristId", "92811").get(0);
		assertEquals(team.getTeamId(), link.getTeamId());
		assertTrue(link.isLeader());
	}

	@Test
	public void pullingAgainAddsNoGroupOrTouristTwice() throws Exception {
		String id = register("13902200128");
		seedServerGroup("92821", id, "泰山两日游", "0", "92831", "孙七");
		// logged in but uncertified: the home screen logs in again by itself and so pulls
		launch(MainActivity.class);
		waitForToast("获取成功");
		// Resetting the toasts makes the second waitForToast wait for a new toast instead of
		// matching the first pull's.
		ShadowToast.reset();
		EventBus.getDefault().post(new GetServerTeamInfoEvent()); // 手动录入 on the add-tourist chooser
		waitForToast("获取成功");
		// After two pulls, every kind of row (team, tourist, link, lunch) exists exactly once.
		assertEquals(1, stored(TeamData.class, "serverId", "92821").size());
		assertEquals(1, stored(TouristData.class, "touristId", "92831").size());
		assertEquals(1, stored(TeamTouristData.class, "touristId", "92831").size());
		assertEquals(1, stored(OrderLunchData.class, "touristId", "92831").size());
	}

	@Test
	public void newGroupAndItsTouristsReachTheServerOnSaveOnTheAlarmAndOnFinish() throws Exception {
		String id = register("13902200029");
		// The alarm is already scheduled after register alone. It is an elapsed-realtime broadcast
		// to AlarmReceiver that repeats every fifteen minutes.
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull("the Application schedules the upload alarm", alarm);
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
		assertTrue(shadowOf(alarm.operation).isBroadcast());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		TeamData team = saveGroup("黄山三日游");
		ApiStubServer.Group group = serverGroup(id, "黄山三日游");
		assertEquals(group.id, team.getServerId());
		assertEquals("集散中心", group.gatherLocation);
		assertEquals(team.getStartDate(), group.setoffDate);

		Activity hub = follow(AddTouristActivity.class);
		addTourist(hub, "李四", "13902201001");
		// Adding a tourist does not upload it straight away; firing the alarm's PendingIntent
		// does.
		assertNull(serverTourist(group.id, "13902201001"));
		alarm.operation.send();
		idle();
		waitFor(serverHolds(group.id, "13902201001"));
		assertEquals("李四", serverTourist(group.id, "13902201001").name);

		addTourist(hub, "王五", "13902201002");
		// btn_finish uploads the second tourist, and a total of exactly 2 shows the first one was
		// not sent twice.
		click(hub, R.id.btn_finish);
		waitFor(serverHolds(group.id, "13902201002"));
		synchronized (server) {
			int mine = 0;
			for (ApiStubServer.Tourist t : server.tourists.values()) {
				mine += t.groupId.equals(group.id) ? 1 : 0;
			}
			assertEquals(2, mine);
		}
	}

	/**
	 * A group with account "0" is left out of the upload and keeps server id "0", while the
	 * account's own new group is uploaded.
	 */
	@Test
	public void onlyThisAccountsGroupsAreSentAndBackFromTheHubSendsItsTourists() throws Exception {
		// a group made while trying the app without an account (account "0") stays local
		db().saveBindingId(new TeamData("1", "试用线路", "2030-01-01", "9:00", "某地", "", "", "0", "0", "0", "01-01", "", "", "", "", "0"));
		String id = register("13902200129");
		TeamData team = saveGroup("武当山一日游");
		assertNull(serverGroup(id, "试用线路"));
		assertEquals("0", stored(TeamData.class, "roadName", "试用线路").get(0).getServerId());

		AddTouristActivity hub = follow(AddTouristActivity.class);
		addTourist(hub, "周八", "13902201003");
		// Backing out of the hub also uploads the tourist just added.
		hub.onBackPressed();
		idle();
		waitFor(serverHolds(team.getServerId(), "13902201003"));
	}

	@Test
	public void deletingAGroupWithTheServerBoxTickedRemovesItHereAndOnTheServer() throws Exception {
		String id = register("13902200030");
		final TeamData team = saveGroup("西湖一日游");
		final String serverId = team.getServerId();
		MainActivity main = launch(MainActivity.class);
		// MainActivity logs in again and pulls on launch, and waiting for its toast lets that pull
		// finish before the delete starts.
		waitForToast("获取成功"); // its own re-login pull finds nothing new
		// With the box ticked and confirmed, the group leaves the server map. The local group,
		// bookkeeping and totals rows and the list row all go.
		deleteFirstRow(main, true, true);
		assertEquals("删除成功", toast());
		waitFor(() -> {
			synchronized (server) {
				return !server.groups.containsKey(serverId);
			}
		});
		assertNull(serverGroup(id, "西湖一日游"));
		assertTrue(stored(TeamData.class, "teamId", team.getTeamId()).isEmpty());
		assertTrue(stored(BookKeepingData.class, "teamId", team.getTeamId()).isEmpty());
		assertTrue(stored(BookKeepingStatisticsData.class, "teamId", team.getTeamId()).isEmpty());
		assertEquals(0, list(main, R.id.lv_team).getAdapter().getCount());
	}

	@Test
	public void cancelKeepsTheGroupAndAnUntickedDeleteClearsOnlyTheLocalRows() throws Exception {
		String id = register("13902200130");
		final TeamData team = saveGroup("千岛湖二日游");
		addTourist(follow(AddTouristActivity.class), "赵六", "13902201004");
		final String touristId = stored(TouristData.class, "phone", "13902201004").get(0).getTouristId();
		MainActivity main = launch(MainActivity.class);
		waitForToast("获取成功");

		// Cancelling with the box ticked keeps the group.
		deleteFirstRow(main, true, false);
		assertEquals(1, stored(TeamData.class, "teamId", team.getTeamId()).size());

		// Confirming with the box unticked removes every kind of local row; the links are waited
		// for, and the other rows are checked once they have gone. The server copy stays.
		deleteFirstRow(main, false, true);
		assertEquals("删除成功", toast());
		waitFor(() -> stored(TeamTouristData.class, "teamId", team.getTeamId()).isEmpty());
		assertTrue(stored(TeamData.class, "teamId", team.getTeamId()).isEmpty());
		assertTrue(stored(TouristData.class, "touristId", touristId).isEmpty());
		assertTrue(stored(OrderLunchData.class, "teamId", team.getTeamId()).isEmpty());
		assertTrue(stored(SpearateRoomData.class, "teamId", team.getTeamId()).isEmpty());
		assertTrue(stored(BookKeepingData.class, "teamId", team.getTeamId()).isEmpty());
		assertNotNull("the server copy stays", serverGroup(id, "千岛湖二日游"));
	}
}
