/*
 * Robolectric tests drive the tourist screens: adding tourists by hand in a dialog, choosing
 * manual entry or .xls import, importing rows from picked sheets, and editing one tourist. Each
 * test starts a group with newGroup, acts through clicks and typing, and then checks the stored
 * TouristData, TeamTouristData and related rows as well as the on-screen lists, toasts and which
 * activities are finishing. The xls helper writes sheets with Apache POI, pick returns a chosen
 * file as the result of the ACTION_GET_CONTENT request, and parse taps a file row's parse area.
 * Background results are polled with waitFor instead of being read at once.
 */
package cn.prilatec.tourguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.prilatec.tourguide.apistub.ApiStubServer;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.entity.OrderLunchData;
import cn.prilatec.tourguide.entity.SpearateRoomData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.entity.TeamTouristData;
import cn.prilatec.tourguide.entity.TouristData;
import cn.prilatec.tourguide.ui.AddTeamActivity;
import cn.prilatec.tourguide.ui.AddTouristActivity;
import cn.prilatec.tourguide.ui.AddTouristTypeActivity;
import cn.prilatec.tourguide.ui.EditTeamInfoActivity;
import cn.prilatec.tourguide.ui.ImportTouristFromXlsActivity;
import cn.prilatec.tourguide.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add tourists by hand, choose how to add, import from .xls, edit one tourist. */
public class TouristTest extends GroupTestBase {

	/** Name, gender, phone and remark of each stored tourist, in storing order. */
	private List<String> tourists() throws Exception {
		// Fields are joined with "/" so one assert can compare a whole list; an empty phone or
		// remark leaves an empty segment, as in "赵六团队1/2//靠窗".
		List<String> all = new ArrayList<String>();
		for (TouristData t : stored(TouristData.class)) {
			all.add(t.getName() + "/" + t.getGender() + "/" + t.getPhone() + "/" + t.getRemark());
		}
		return all;
	}

	@Test
	public void addAPartyByHandAndRefuseARepeatedPhone() throws Exception {
		AddTouristActivity hub = newGroup("张家界", "长沙站");
		click(hub, R.id.tv_add_tourist);
		Dialog dialog = dialog();
		type(dialog, R.id.et_tourist_name, "赵六");
		type(dialog, R.id.et_telephone, "13800000801");
		type(dialog, R.id.et_remark, "靠窗");
		// A party of 3 is expected to store the named tourist plus two generated members, "赵六团队1"
		// and "赵六团队2", with gender 2, no phone and the same remark.
		type(dialog, R.id.et_partner, "3");
		click(dialog.findViewById(R.id.rb_woman));
		click(dialog.findViewById(R.id.btn_add));

		assertEquals("新增成功！", toast());
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("赵六/0/13800000801/靠窗", "赵六团队1/2//靠窗", "赵六团队2/2//靠窗"), tourists());
		// Each of the three tourists gets its own team link and its own lunch-order row.
		assertEquals(3, stored(TeamTouristData.class).size());
		assertEquals(3, stored(OrderLunchData.class).size());
		// Every separate-room row must point at team "1", the only group, with group id "0".
		for (SpearateRoomData room : stored(SpearateRoomData.class)) {
			assertEquals("1", room.getTeamId());
			assertEquals("0", room.getGroupId());
		}
		// Team 1's tourist count is polled until it reaches "3", and only then is the hub's label
		// read.
		waitFor(() -> "3".equals(team("1").getTouristCount()));
		assertEquals("3", text(hub, R.id.tv_tourist_count));
		// Row index 2 is the third row, the last generated party member.
		assertEquals("赵六团队2", text(row(list(hub, R.id.lv_tourist), 2), R.id.tv_tourist_name));

		// A phone already used in this group is refused: the dialog stays open and the count stays
		// at 3.
		Dialog again = addTourist(hub, "赵七", "13800000801", "");
		assertEquals("该团次已添加过此号码！", toast());
		assertTrue(again.isShowing());
		assertEquals(3, stored(TouristData.class).size());
	}

	@Test
	public void addDialogRefusesIncompleteEntriesAndKeepsPhonesPerGroup() throws Exception {
		AddTouristActivity hub = newGroup("九寨沟", "成都站");
		// The name is checked first, so a blank name is reported even though the phone is valid.
		Dialog dialog = addTourist(hub, "", "13800000811", "");
		assertEquals("请填写姓名!", toast());
		type(dialog, R.id.et_tourist_name, "钱一");
		type(dialog, R.id.et_telephone, "");
		click(dialog.findViewById(R.id.btn_add));
		assertEquals("请填写手机号码!", toast());
		// Ten digits pass the empty check but fail the format check.
		type(dialog, R.id.et_telephone, "1380000081");
		click(dialog.findViewById(R.id.btn_add));
		assertEquals("请填写合法的手机号码！", toast());
		// None of the refused attempts stored anything.
		assertTrue(stored(TouristData.class).isEmpty());

		// "add and continue" stores, clears the form and keeps the dialog open
		type(dialog, R.id.et_telephone, "13800000811");
		click(dialog.findViewById(R.id.btn_add_go_on));
		assertEquals("新增成功！", toast());
		assertTrue(dialog.isShowing());
		assertEquals("", text(dialog, R.id.et_tourist_name));
		// Without choosing rb_woman the tourist is stored with gender "1".
		assertEquals(Arrays.asList("钱一/1/13800000811/"), tourists());

		// the same phone in another group is accepted
		addTourist(newGroup("峨眉山", "乐山站"), "钱一", "13800000811", "");
		assertEquals("新增成功！", toast());
		assertEquals(2, stored(TouristData.class).size());
		// The second link belongs to team "2", the group created second.
		assertEquals("2", stored(TeamTouristData.class).get(1).getTeamId());
	}

	@Test
	public void manualInputFromTheHomeListClosesOnlyTheChooserAndPullsServerGroups() throws Exception {
		// a guide logged in on this phone, with a group entered on the web
		ApiStubServer.User guide = new ApiStubServer.User();
		guide.id = "9381";
		guide.phone = "13800000821";
		guide.password = "secret";
		ApiStubServer.Group web = new ApiStubServer.Group();
		web.id = "99381";
		web.accountId = guide.id;
		// The web group shares the guide's account id, so the pull after saving returns it for
		// this user.
		web.clientGroupId = "0";
		web.name = "泰山南线";
		web.setoffDate = "2026-06-01";
		web.setoffTime = "8:00";
		web.gatherLocation = "泰安站";
		web.status = "0";
		web.carNumber = "";
		web.driverPhone = "";
		// ApiStubServer.handle is synchronized on the same instance, so holding its lock keeps a
		// running request from seeing the maps half-filled.
		synchronized (server) {
			server.users.put(guide.phone, guide);
			server.groups.put(web.id, web);
		}
		// commit writes at once, so the logged-in user id and phone are in place before the home
		// screen starts.
		prefs().edit().putString(PreferenceConstants.USER_ID, guide.id)
				.putString(PreferenceConstants.PHONE, guide.phone).commit();

		MainActivity main = home();
		click(newGroup("泰山", "泰安站"), R.id.btn_finish);
		// The server id stays "0" until the upload answer supplies one.
		waitFor(() -> !"0".equals(team("1").getServerId())); // uploaded when saved
		final ListView teams = list(main, R.id.lv_team);
		longPress(teams, 0, 1);
		AddTouristTypeActivity chooser = follow(AddTouristTypeActivity.class);
		// The chooser is told to close two screens when the flow finishes.
		assertEquals(2, chooser.getIntent().getIntExtra("killActivityCount", 0));

		click(chooser, R.id.rl_xls);
		Intent xls = shadowOf(app()).getNextStartedActivity();
		// The .xls choice starts the importer for team "1" and passes the same close count on.
		assertEquals(ImportTouristFromXlsActivity.class.getName(), xls.getComponent().getClassName());
		assertEquals("1", xls.getStringExtra("teamId"));
		assertEquals(2, xls.getIntExtra("killActivityCount", 0));

		// Finishing the manual-entry dialog must close the chooser but leave the home screen open.
		click(chooser, R.id.rl_manual_input);
		Dialog dialog = dialog();
		click(dialog.findViewById(R.id.btn_finish));
		assertTrue(chooser.isFinishing());
		assertFalse(main.isFinishing());
		// The list grows to two rows once the web group has been pulled in, and it shows as the
		// second row.
		waitFor(() -> teams.getAdapter().getCount() == 2);
		assertEquals("泰山南线", text(row(teams, 1), R.id.tv_road_name));
	}

	/** Writes an .xls the way a guide's sheet looks: a header row, then no./name/gender/phone/ID/remark ("" a blank cell). */
	private File xls(String name, String[]... rows) throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet();
		String[] header = { "序号", "姓名", "性别", "手机号", "身份证号", "备注" };
		// r runs from 0 to rows.length inclusive: row 0 is the header and row r holds rows[r - 1],
		// so two data rows give three sheet rows.
		for (int r = 0; r <= rows.length; r++) {
			HSSFRow row = sheet.createRow(r);
			String[] cells = r == 0 ? header : rows[r - 1];
			// A row may be shorter than the header; { "2", "周四", "男" } writes no phone, ID or
			// remark cells at all.
			for (int c = 0; c < cells.length; c++) {
				row.createCell(c).setCellValue(cells[c].isEmpty() ? null : cells[c]);
			}
		}
		File file = new File(app().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		book.write(out);
		out.close();
		return file;
	}

	/** btn_select_file, then the file picker answers with the file. */
	private void pick(Activity importer, File file) {
		click(importer, R.id.btn_select_file);
		// The button must have launched an ACTION_GET_CONTENT request; that same intent is then
		// answered with RESULT_OK.
		Intent request = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		shadowOf(importer).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
	}

	private void parse(Activity importer, int file) {
		// file is an index into the importer's file list, which follows picking order.
		click(row(list(importer, R.id.lv_xls), file).findViewById(R.id.ll_parse));
	}

	@Test
	public void importTouristsFromAnXlsFile() throws Exception {
		MainActivity main = home();
		AddTouristActivity hub = newGroup("凤凰古城", "吉首站");
		// The group form is kept now so that the final finish can be checked against it.
		AddTeamActivity groupForm = form;
		addTourist(hub, "甲一", "13800000821", "");
		addTourist(hub, "乙二", "13800000822", "");
		addTourist(hub, "丙三", "13800000823", "");
		// Each long press on row 0 deletes that tourist, so of the three added only 丙三 is left.
		longPress(list(hub, R.id.lv_tourist), 0, 0);
		waitFor(() -> stored(TouristData.class).size() == 2);
		longPress(list(hub, R.id.lv_tourist), 0, 0);
		waitFor(() -> stored(TouristData.class).size() == 1);
		click(hub, R.id.tv_import_tourist);
		ImportTouristFromXlsActivity importer = follow(ImportTouristFromXlsActivity.class);
		pick(importer, xls("tour_a.xls", new String[] { "1", "孙一", "女", "13800000831", "430101199001011234", "素食" },
				new String[] { "2", "孙二", "男", "13800000832", "", "" }));
		assertEquals("tour_a.xls", text(row(list(importer, R.id.lv_xls), 0), R.id.tv_file_name));
		parse(importer, 0);
		waitFor(() -> stored(TouristData.class).size() == 3);
		// subList(1, 3) skips the hand-added tourist; "女" is stored as 0 and "男" as 1.
		assertEquals(Arrays.asList("孙一/0/13800000831/素食", "孙二/1/13800000832/"), tourists().subList(1, 3));
		assertEquals("430101199001011234", stored(TouristData.class).get(1).getIDNumber());
		// A blank ID cell is stored as "".
		assertEquals("", stored(TouristData.class).get(2).getIDNumber());
		assertEquals(3, stored(TeamTouristData.class).size());
		waitFor(() -> "3".equals(team("1").getTouristCount()));
		assertEquals("孙二", text(row(list(importer, R.id.lv_tourist), 1), R.id.tv_tourist_name));
		List<String> linked = new ArrayList<String>();
		for (TeamTouristData link : stored(TeamTouristData.class)) {
			linked.add(first(TouristData.class, "touristId", link.getTouristId()).getName());
		}
		// Links keep storing order: the remaining hand-added tourist first, then the imported
		// ones.
		assertEquals(Arrays.asList("丙三", "孙一", "孙二"), linked);

		// Parsing tour_a.xls again is refused because its phones are already in the group, and
		// nothing more is stored.
		parse(importer, 0);
		waitForToast("发现重复手机号，请勿重复解析添加！");
		assertEquals(3, stored(TouristData.class).size());
		pick(importer, xls("tour_b.xls", new String[] { "1", "周三", "男", "13800000833", "", "" }, new String[] { "2", "周四", "男" }));
		// tour_b.xls is row 1; both of its tourists are stored, bringing the total to 5.
		parse(importer, 1);
		waitFor(() -> stored(TouristData.class).size() == 5);
		parse(importer, 0); // a tourist with no phone is in the group now
		settle();
		assertEquals(5, stored(TouristData.class).size());
		pick(importer, xls("tour_c.xls", new String[] { "1", "吴四", "男", "13800000834", "", "" }));
		// A long press on tour_c.xls opens a menu; item 1 removes the file from the list (3 rows
		// become 2) without storing its tourist.
		longPress(row(list(importer, R.id.lv_xls), 2).findViewById(R.id.ll_parse));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		assertEquals(2, list(importer, R.id.lv_xls).getAdapter().getCount());
		assertEquals(5, stored(TouristData.class).size());
		File xlsx = new File(app().getFilesDir(), "tour_d.xlsx");
		// Only the zip signature followed by zero padding up to 512 bytes, which HSSF cannot read
		// as a workbook.
		Files.write(xlsx.toPath(), Arrays.copyOf("PK\003\004".getBytes(), 512)); // an .xlsx starts as a zip does
		pick(importer, xlsx);
		// tour_d.xlsx is row 2 because tour_c.xls was removed.
		parse(importer, 2);
		waitForToast("文件解析失败！");

		// Finish closes the importer, the hub and the group form, but not the home screen.
		click(importer, R.id.btn_finish);
		assertTrue(importer.isFinishing());
		assertTrue(hub.isFinishing());
		assertTrue(groupForm.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void importBackReturnsToTheHubAndFinishViaTheChooserClosesFourScreens() throws Exception {
		MainActivity main = home();
		AddTouristActivity hub = newGroup("洛阳", "郑州站");
		AddTeamActivity groupForm = form;
		click(hub, R.id.tv_import_tourist);
		ImportTouristFromXlsActivity importer = follow(ImportTouristFromXlsActivity.class);
		pick(importer, xls("tour_c.xls", new String[] { "1", "吴一", "男", "13800000841", "", "" },
				new String[] { "2", "吴二", "女", "13800000842", "", "" }));
		parse(importer, 0);
		waitFor(() -> stored(TouristData.class).size() == 2);
		// Back closes only the importer and returns to the hub.
		click(importer, R.id.rl_back);
		assertTrue(importer.isFinishing());
		assertFalse(hub.isFinishing());
		// The test delivers the importer's result code and intent to the hub itself, and the hub
		// then refreshes its count and list.
		shadowOf(hub).receiveResult(importer.getIntent(), shadowOf(importer).getResultCode(), shadowOf(importer).getResultIntent());
		waitFor(() -> "2".equals(text(hub, R.id.tv_tourist_count)));
		assertEquals("吴二", text(row(list(hub, R.id.lv_tourist), 1), R.id.tv_tourist_name));
		click(hub, R.id.btn_add_tourist);
		// The edit screen receives the team with the refreshed count of 2.
		assertEquals("2", ((TeamData) shadowOf(app()).getNextStartedActivity().getSerializableExtra("teamData")).getTouristCount());

		click(hub, R.id.btn_import_tourist);
		AddTouristTypeActivity chooser = follow(AddTouristTypeActivity.class);
		click(chooser, R.id.rl_xls);
		ImportTouristFromXlsActivity second = follow(ImportTouristFromXlsActivity.class);
		click(second, R.id.btn_finish);
		// Reaching the importer through the chooser adds one screen, so finish now closes four.
		for (Activity closed : new Activity[] { second, chooser, hub, groupForm }) {
			assertTrue(closed.getClass().getSimpleName(), closed.isFinishing());
		}
		assertFalse(main.isFinishing());
	}

	@Test
	public void editOneTouristsGenderKeepsTheOtherFields() throws Exception {
		AddTouristActivity hub = newGroup("三亚", "凤凰机场");
		click(hub, R.id.tv_add_tourist);
		Dialog add = dialog();
		type(add, R.id.et_tourist_name, "王五");
		type(add, R.id.et_telephone, "13800000851");
		type(add, R.id.et_remark, "素食");
		click(add.findViewById(R.id.btn_add));
		// btn_add_tourist opens the team editor, whose first row is the tourist just added.
		click(hub, R.id.btn_add_tourist);
		EditTeamInfoActivity edit = follow(EditTeamInfoActivity.class);
		final ListView tourists = list(edit, R.id.lv_tourist);
		click(row(tourists, 0).findViewById(R.id.rl_tourist_item));

		Dialog dialog = dialog();
		assertEquals("王五", text(dialog, R.id.et_tourist_name));
		click(dialog.findViewById(R.id.rb_woman));
		click(dialog.findViewById(R.id.btn_sure));
		assertFalse(dialog.isShowing());
		// Only the gender changes to 0; the name, phone and remark are kept.
		assertEquals(Arrays.asList("王五/0/13800000851/素食"), tourists());
		// The editor's list row is polled until it shows the tourist again.
		waitFor(() -> "王五".equals(text(row(tourists, 0), R.id.tv_tourist_name)));
	}
}
