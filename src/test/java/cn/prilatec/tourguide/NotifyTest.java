/*
 * Robolectric tests for a group's tourist-notification screen, run against a stub API server that
 * lives in the same JVM. Each test builds a group with newGroup, opens NotificationActivity on it
 * and works calls, dialogs and SMS sends as a guide would. It then checks the list rows, the
 * un-notified counter, the local TeamData and the groups and messages the server stored. Calls are
 * simulated: the test inspects the started ACTION_CALL intent, and callEnds or phoneState with
 * outgoingCall drive the call-state handling behind the follow-up dialogs. Every access to the
 * server's fields happens inside synchronized (server).
 */
package cn.prilatec.tourguide;

import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.prilatec.tourguide.apistub.ApiStubServer;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.ui.LoginActivity;
import cn.prilatec.tourguide.ui.NotificationActivity;
import cn.prilatec.tourguide.ui.SearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotifyTest extends GroupToolsBase {

	/**
	 * The ":2" on 張三's entry gives him a party. The counter starts at 3 for two entries, and after
	 * one call both 张三 and the extra row 张三团队1 are notified, leaving only 李四.
	 */
	@Test
	public void callingATouristMarksHimAndHisPartyNotifiedAndStartsTheTour() {
		register("13900001601");
		TeamData team = newGroup("西湖一日游", "2030-06-01", "张三:13900001611:2", "李四:13900001612");
		// Waits until the group's upload has stored a server id other than "0", because the final
		// status check looks the group up in server.groups by that id.
		waitFor(() -> !"0".equals(team("西湖一日游").getServerId()));
		NotificationActivity notify = launch(with(NotificationActivity.class, team));
		assertEquals("2030-06-01", text(notify, R.id.tv_start_date));
		waitForText(notify, R.id.tv_un_notification_counts, "3");
		assertEquals("未通知", text(row(notify, R.id.lv_notification, "张三"), R.id.tv_notification_status));

		click(row(notify, R.id.lv_notification, "张三").findViewById(R.id.rl_call_tourist));
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900001611", call.getDataString());
		// callEnds brings up the after-call dialog, and its tv_notification entry is what marks
		// the called tourist and his party as told.
		callEnds();
		click(dialog().findViewById(R.id.tv_notification));

		waitForText(notify, R.id.tv_un_notification_counts, "1");
		assertEquals("已通知", text(row(notify, R.id.lv_notification, "张三团队1"), R.id.tv_notification_status));
		assertEquals("未通知", text(row(notify, R.id.lv_notification, "李四"), R.id.tv_notification_status));
		// The notification date shows today's month and day in MM.dd form.
		assertEquals(today("MM.dd"), text(notify, R.id.tv_notification_date));
		// Notifying the first tourist sets the local group status to "1"; the wait below expects
		// the server copy to follow.
		assertEquals("1", team("西湖一日游").getStatus());
		// The server's map is read under its lock, the same monitor every other access in these
		// tests takes.
		waitFor(() -> {
			synchronized (server) {
				return "1".equals(server.groups.get(team("西湖一日游").getServerId()).status);
			}
		});
	}

	/**
	 * A number not yet in the group is called from the add-tourist dialog. Its notified radio
	 * button stays disabled until a call to the typed number has ended.
	 */
	@Test
	public void touristAddedByCallingANewNumberGetsTheGroupSms() {
		register("13900001701");
		TeamData team = newGroup("千岛湖三日游", "2030-06-02", "张三:13900001711");
		NotificationActivity notify = launch(with(NotificationActivity.class, team));
		waitForText(notify, R.id.tv_un_notification_counts, "1");

		click(notify, R.id.rl_add_tourist);
		Dialog callDialog = dialog();
		assertFalse(callDialog.findViewById(R.id.rb_notification).isEnabled());
		type(callDialog, R.id.et_phone, "13900001712");
		click(callDialog.findViewById(R.id.btn_call));
		assertEquals("tel:13900001712", shadowOf(app()).getNextStartedActivity().getDataString());
		callEnds();
		// The same dialog is still the latest one after the call, so this call's end opens no
		// separate after-call dialog; it enables the radio button instead.
		assertSame(callDialog, dialog());
		assertTrue(callDialog.findViewById(R.id.rb_notification).isEnabled());
		click(callDialog.findViewById(R.id.rb_notification));
		click(callDialog.findViewById(R.id.btn_save));
		Dialog add = dialog();
		assertEquals("13900001712", text(add, R.id.et_telephone));
		type(add, R.id.et_tourist_name, "赵六");
		click(add.findViewById(R.id.btn_add));
		// settle lets the add and the list refresh finish before the closed call dialog and the
		// new row are checked.
		settle();
		assertFalse(callDialog.isShowing());
		assertEquals("已通知", text(row(notify, R.id.lv_notification, "赵六"), R.id.tv_notification_status));
		// The counter stays at 1 because 赵六 was saved already notified and only 张三 is left.
		waitForText(notify, R.id.tv_un_notification_counts, "1");

		click(notify, R.id.rl_sms_group_sends);
		Dialog sms = dialog();
		assertTrue(text(sms, R.id.et_message_content).contains("感谢您参加此次千岛湖三日游行程"));
		click(sms.findViewById(R.id.btn_send_message));
		waitFor(() -> !sms.isShowing());
		assertEquals("短信已发送", toast());
		List<String> to = new ArrayList<String>();
		// Collects every notify-kind message sent from the registered guide's phone, in the order
		// the server holds them. Each must carry the start date with its weekday: 2030-06-02 falls
		// on a Sunday, hence 周日.
		synchronized (server) {
			for (ApiStubServer.Sms m : server.messages) {
				if ("notify".equals(m.kind) && "13900001701".equals(m.senderPhone)) {
					to.add(m.phone);
					assertTrue(m.text, m.text.contains("2030-06-02日,周日,8:30于东门集合"));
				}
			}
		}
		// Both tourists get the SMS, the still un-notified 张三 first and then the newly added 赵六.
		assertEquals(Arrays.asList("13900001711", "13900001712"), to);
	}

	/**
	 * Validation runs before any call starts: an empty field and a number that fails the phone
	 * check each give a toast and no ACTION_CALL intent.
	 */
	@Test
	public void newNumberMustBeAPhoneAndCallEndsOnlyAfterAnOutgoingCallOnce() {
		TeamData team = newGroup("普陀山一日游", "2030-06-03", "张三:13900001811");
		NotificationActivity notify = launch(with(NotificationActivity.class, team));
		waitForText(notify, R.id.tv_un_notification_counts, "1");
		click(notify, R.id.rl_add_tourist);
		Dialog callDialog = dialog();
		click(callDialog.findViewById(R.id.btn_call));
		assertEquals("请填写手机号！", toast());
		type(callDialog, R.id.et_phone, "12345678901");
		click(callDialog.findViewById(R.id.btn_call));
		assertEquals("请填写合法手机号！", toast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		callDialog.dismiss();

		// An IDLE state with no outgoing call before it opens nothing, so dialog() still returns
		// the dismissed call dialog.
		phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		assertSame(callDialog, dialog());
		// An OFFHOOK after the outgoing call still opens nothing; only the IDLE that follows it
		// produces the after-call dialog.
		outgoingCall();
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertSame(callDialog, dialog());
		phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		Dialog ended = dialog();
		assertTrue(ended.isShowing() && ended != callDialog);
		ended.dismiss();
		// A further IDLE opens no second dialog, so one outgoing call yields one after-call
		// dialog.
		phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
		assertSame(ended, dialog());
	}

	/**
	 * With no certified guide, the SMS text keeps the <导游姓名>,<导游手机号> placeholders and the
	 * unCertified block is shown.
	 */
	@Test
	public void smsFailureKeepsTheDialogAndACertifiedGuideSignsIt() {
		TeamData team = newGroup("雁荡山一日游", "2030-06-04", "张三:13900001911");
		NotificationActivity notify = launch(with(NotificationActivity.class, team));
		waitForText(notify, R.id.tv_un_notification_counts, "1");
		click(notify, R.id.rl_sms_group_sends);
		Dialog sms = dialog();
		assertEquals(View.VISIBLE, sms.findViewById(R.id.ll_unCertified).getVisibility());
		assertTrue(text(sms, R.id.et_message_content).contains("<导游姓名>,<导游手机号>"));
		click(sms.findViewById(R.id.btn_send_message));
		// The send is refused with 该手机号未注册 and the dialog stays open.
		waitForToast("该手机号未注册");
		assertTrue(sms.isShowing());
		sms.dismiss();

		// Puts a certified guide (checked "1") straight into the server's users under its lock, so
		// the login below works without the register flow.
		synchronized (server) {
			ApiStubServer.User guide = new ApiStubServer.User();
			guide.id = "901901";
			guide.phone = "13900001901";
			guide.password = "secret1";
			guide.checked = "1";
			guide.name = "林导";
			server.users.put(guide.phone, guide);
		}
		LoginActivity screen = launch(LoginActivity.class);
		type(screen, R.id.et_login_account, "13900001901");
		type(screen, R.id.et_loginpassword, "secret1");
		click(screen, R.id.btn_login);
		waitForToast("登录成功");
		// The NotificationActivity opened before the login now builds its SMS dialog with the
		// certified block, and the guide's name and phone replace the placeholders.
		click(notify, R.id.rl_sms_group_sends);
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.ll_certified).getVisibility());
		assertTrue(text(dialog(), R.id.et_message_content).contains("林导,13900001901"));
	}

	/**
	 * Search covers only the opened group. "张" finds 张三 and his party row but not 张小 of 天目山一日游,
	 * and "2012" matches the end of 李四's phone.
	 */
	@Test
	public void searchFindsTouristsOfTheGroupByNameOrPhone() {
		TeamData team = newGroup("莫干山一日游", "2030-06-05", "张三:13900002011:2", "李四:13900002012");
		newGroup("天目山一日游", "2030-06-06", "张小:13900002013");
		NotificationActivity notify = launch(with(NotificationActivity.class, team));
		click(notify, R.id.rl_search);
		SearchActivity search = follow(SearchActivity.class);
		type(search, R.id.et_search, "张");
		assertEquals(names(search), Arrays.asList("张三", "张三团队1"));
		type(search, R.id.et_search, "2012");
		assertEquals(names(search), Arrays.asList("李四"));
		click(row(search, R.id.lv_search, "李四").findViewById(R.id.rl_call_tourist));
		assertEquals("tel:13900002012", shadowOf(app()).getNextStartedActivity().getDataString());
		callEnds();
		// Notifying from the search screen also updates the notification screen, whose counter
		// falls from 3 to 2.
		click(dialog().findViewById(R.id.tv_notification));
		waitForText(notify, R.id.tv_un_notification_counts, "2");
		assertEquals("已通知", text(row(notify, R.id.lv_notification, "李四"), R.id.tv_notification_status));
		assertEquals("未通知", text(row(notify, R.id.lv_notification, "张三"), R.id.tv_notification_status));
		// An empty query clears the results rather than listing everyone.
		type(search, R.id.et_search, "");
		assertEquals(0, rows(list(search, R.id.lv_search)).size());
	}

	/**
	 * Tourist names of the search result rows, in list order.
	 */
	private List<String> names(SearchActivity search) {
		return texts(list(search, R.id.lv_search), R.id.tv_tourist_name);
	}
}
