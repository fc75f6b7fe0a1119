/*
 * End-to-end Robolectric tests of the login, registration, password reset, password change, logout
 * and certification screens, run against the ApiStubServer held by the base class. Each test types
 * into and clicks real views, then checks toasts, which screens started or are finishing, the
 * shared preferences and the server's user records. The events list fills only while a test has
 * registered this object on the default EventBus, and stopListening drops that registration after
 * each test. The helpers at the end read the server's maps only while holding its monitor,
 * matching the synchronized blocks the tests use when they change them.
 */
package cn.prilatec.tourguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.prilatec.tourguide.apistub.ApiStubServer;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.entity.PersonalData;
import cn.prilatec.tourguide.event.LoginOutEvent;
import cn.prilatec.tourguide.event.LoginSuccessEvent;
import cn.prilatec.tourguide.ui.CertifiedActivity;
import cn.prilatec.tourguide.ui.HomeActivity;
import cn.prilatec.tourguide.ui.LoginActivity;
import cn.prilatec.tourguide.ui.ModifyPasswordActivity;
import cn.prilatec.tourguide.ui.PersonalCenterActivity;
import cn.prilatec.tourguide.ui.PersonalDataActivity;
import cn.prilatec.tourguide.ui.RegisterOneActivity;
import cn.prilatec.tourguide.ui.RegisterThreeActivity;
import cn.prilatec.tourguide.ui.RegisterTwoActivity;
import cn.prilatec.tourguide.ui.ResetPasswordOneActivity;
import cn.prilatec.tourguide.ui.ResetPasswordThreeActivity;
import cn.prilatec.tourguide.ui.ResetPasswordTwoActivity;
import cn.prilatec.tourguide.ui.SettingActivity;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens, from login to certification. */
public class AccountTest extends GuideTestBase {

	/**
	 * Receives only the login and logout events posted while this instance is registered; tests
	 * that assert a size of 1 rely on exactly one such event being posted during their flow.
	 */
	private final List<Object> events = new ArrayList<Object>();

	/**
	 * greenrobot EventBus finds subscribers by the onEventMainThread method name and delivers on
	 * the main thread; the parameter type decides which event reaches which method.
	 */
	public void onEventMainThread(LoginSuccessEvent event) {
		events.add(event);
	}

	public void onEventMainThread(LoginOutEvent event) {
		events.add(event);
	}

	/**
	 * Only some tests register, so the isRegistered check lets the others pass; without
	 * unregistering, the default bus would keep delivering to this finished test's list.
	 */
	@After
	public void stopListening() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Test
	public void logInWithPhoneAndPassword() {
		String phone = "15810000101";
		register(phone, "secret1");
		prefs().edit().clear().commit(); // the same account, now on a phone that never logged in
		// Registered before the login screen exists, so the LoginSuccessEvent that a successful
		// login posts is caught.
		EventBus.getDefault().register(this);
		LoginActivity login = launch(LoginActivity.class);
		// With the account field empty, the screen refuses locally with a toast and starts
		// nothing.
		click(login, R.id.btn_login);
		assertEquals("用户名不能为空", toast());
		// A number the screen's own check refuses, so the refusal still comes before any request.
		type(login, R.id.et_login_account, "12812345678");
		click(login, R.id.btn_login);
		assertEquals("请输入合法的用户名", toast());
		// Neither refusal started an activity; peek looks without consuming.
		assertNull(shadowOf(app()).peekNextStartedActivity());

		type(login, R.id.et_login_account, phone);
		type(login, R.id.et_loginpassword, "secret1");
		click(login, R.id.btn_login);
		// assertStarted polls, because a successful login only starts home after the server's
		// reply.
		assertStarted(HomeActivity.class);
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		assertTrue(prefs().getBoolean(PreferenceConstants.IS_LOGED, false));
		assertEquals(user(phone).id, pref(PreferenceConstants.USER_ID));
		assertEquals(phone, pref(PreferenceConstants.PHONE));
		assertEquals("secret1", pref(PreferenceConstants.PASSWORD));
		// A freshly registered account is stored as not certified, "0"; the certification test
		// later sees "1".
		assertEquals("0", pref(PreferenceConstants.IS_CERTIFIED));
		// Exactly one event: the single successful login, not the two refused attempts.
		assertEquals(1, events.size());
		assertTrue(events.get(0) instanceof LoginSuccessEvent);
	}

	@Test
	public void tryWithoutAnAccount() {
		prefs().edit().putBoolean(PreferenceConstants.IS_LOGIN_FROM_LUNCH, true).commit(); // as the first-run guide leaves it
		LoginActivity login = launch(LoginActivity.class);
		// The try button enters home without any credentials.
		click(login, R.id.tv_try_immediately);
		assertStarted(HomeActivity.class);
		assertTrue(login.isFinishing());
		// The default is true, so the test passes only if the key is still present and now set to
		// false; a removed key would fail.
		assertFalse(prefs().getBoolean(PreferenceConstants.IS_LOGIN_FROM_LUNCH, true));
		// The default is false, so a missing key and a false value both pass: trying the app logs
		// nobody in.
		assertFalse(prefs().getBoolean(PreferenceConstants.IS_LOGED, false));
	}

	@Test
	public void registerWithSmsCodeThenHomeLoggedIn() {
		String phone = "15810000103";
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btn_registration);
		// follow is enough here because tapping register starts step one at once; step two below
		// needs next, because it starts only after the server call.
		RegisterOneActivity one = follow(RegisterOneActivity.class);
		type(one, R.id.et_input_phone_number, phone);
		click(one, R.id.btn_register_one_next);
		RegisterTwoActivity two = next(RegisterTwoActivity.class);
		// The hint on step two embeds the number typed on step one.
		assertEquals("我们已给你的手机" + phone + "发送了一条验证短信", text(two, R.id.tv_show_phone_number));
		// With codes between 1000 and 9999, this value never matches, so the wrong-code toast is
		// certain.
		type(two, R.id.et_input_dynamic, "0000"); // codes are 1000-9999
		click(two, R.id.btn_register_two_next);
		assertEquals("您输入的验证码有误，请重新输入！", toast());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		// sms reads the code the server stored for this phone, so the right value is typed without
		// parsing any message.
		type(two, R.id.et_input_dynamic, sms(phone));
		click(two, R.id.btn_register_two_next);
		RegisterThreeActivity three = follow(RegisterThreeActivity.class);
		type(three, R.id.et_set_pwd, "pw123");
		type(three, R.id.et_sure_pwd, "pw123");
		click(three, R.id.btn_complete_register);

		assertStarted(HomeActivity.class);
		assertEquals("注册成功", toast());
		// The completed flow closes login and all three steps, leaving home as the only screen
		// started.
		for (Activity screen : new Activity[] { login, one, two, three }) {
			assertTrue(screen.isFinishing());
		}
		// The server keeps the password exactly as typed on step three.
		assertEquals("pw123", user(phone).password);
		assertTrue(prefs().getBoolean(PreferenceConstants.IS_LOGED, false));
		assertEquals(user(phone).id, pref(PreferenceConstants.USER_ID));
		assertEquals(phone, pref(PreferenceConstants.PHONE));
		assertEquals("pw123", pref(PreferenceConstants.PASSWORD));
	}

	@Test
	public void resetForgottenPasswordThenLogIn() {
		String phone = "15810000104";
		register(phone, "oldpass");
		prefs().edit().clear().commit(); // logged out, password forgotten
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_forgetpwd);
		ResetPasswordOneActivity one = follow(ResetPasswordOneActivity.class);
		type(one, R.id.edit_phone, phone);
		click(one, R.id.btn_sure);
		ResetPasswordTwoActivity two = follow(ResetPasswordTwoActivity.class);
		// The code is sent by a server round trip, so the test waits for the sent toast before
		// reading sms(phone); until then the server may not hold a code.
		click(two, R.id.btn_get_dynamic);
		waitForToast("验证码已发送");
		type(two, R.id.edit_dynamic, sms(phone));
		click(two, R.id.btn_sure);
		ResetPasswordThreeActivity three = follow(ResetPasswordThreeActivity.class);
		type(three, R.id.edit_password, "12345");
		type(three, R.id.edit_again_password, "12345");
		click(three, R.id.btn_sure);
		// Five characters is refused; the toast asks for six or more, and "newpass" (7) is
		// accepted below.
		assertEquals("请设置6位数以上的密码！", toast());
		type(three, R.id.edit_password, "newpass");
		type(three, R.id.edit_again_password, "newpass");
		click(three, R.id.btn_sure);
		waitForToast("重置密码成功");
		assertEquals("newpass", user(phone).password);
		// The reset screens close, but login stays open, so the same login screen is reused for
		// the login below.
		assertTrue(one.isFinishing() && two.isFinishing() && three.isFinishing());
		assertFalse(login.isFinishing());

		type(login, R.id.et_login_account, phone);
		type(login, R.id.et_loginpassword, "newpass");
		click(login, R.id.btn_login);
		assertStarted(HomeActivity.class);
		assertTrue(prefs().getBoolean(PreferenceConstants.IS_LOGED, false));
		assertEquals("newpass", pref(PreferenceConstants.PASSWORD));
	}

	@Test
	public void changePassword() {
		String phone = "15810000105";
		// The account is registered and left logged in, so the personal data screen has a stored
		// phone and password to work with.
		register(phone, "secret1");
		PersonalDataActivity data = launch(PersonalDataActivity.class);
		click(data, R.id.btn_modify_password);
		ModifyPasswordActivity modify = follow(ModifyPasswordActivity.class);
		// Only the new password is typed; the assertion on PASSWORD below shows the app also
		// updates the stored copy.
		type(modify, R.id.et_password, "secret2");
		click(modify, R.id.btn_complete);
		waitForToast("修改密码成功");
		assertTrue(modify.isFinishing());
		assertFalse(data.isFinishing());
		assertEquals("secret2", user(phone).password);
		assertEquals("secret2", pref(PreferenceConstants.PASSWORD));
	}

	@Test
	public void logOutInSettingsThenLogInFromThere() {
		String phone = "15810000106";
		register(phone, "secret1");
		EventBus.getDefault().register(this);
		SettingActivity setting = launch(SettingActivity.class);
		assertEquals("退出登录", text(setting, R.id.btn_login_or_exit));
		click(setting, R.id.btn_login_or_exit);
		// Logout finishes asynchronously; the default true keeps the wait going while the key is
		// absent, so it ends only when IS_LOGED is explicitly false.
		waitFor(() -> !prefs().getBoolean(PreferenceConstants.IS_LOGED, true));
		assertEquals("登录", text(setting, R.id.btn_login_or_exit));
		// Logout resets USER_ID to "0" but keeps PHONE, so the number can still be used after
		// logging out.
		assertEquals("0", pref(PreferenceConstants.USER_ID));
		assertEquals(phone, pref(PreferenceConstants.PHONE));
		assertEquals(1, events.size());
		assertTrue(events.get(0) instanceof LoginOutEvent);

		// The same button, now showing the login label, opens the login screen instead of logging
		// out.
		click(setting, R.id.btn_login_or_exit);
		LoginActivity login = follow(LoginActivity.class);
		type(login, R.id.et_login_account, phone);
		type(login, R.id.et_loginpassword, "secret1");
		click(login, R.id.btn_login);
		assertStarted(HomeActivity.class);
		assertTrue(prefs().getBoolean(PreferenceConstants.IS_LOGED, false));
		assertEquals(user(phone).id, pref(PreferenceConstants.USER_ID));
	}

	@Test
	public void applyForCertificationThenNextLoginIsCertified() throws Exception {
		String phone = "15810000124";
		register(phone, "secret1");
		SettingActivity setting = launch(SettingActivity.class);
		click(setting, R.id.ll_certified);
		CertifiedActivity form = follow(CertifiedActivity.class);
		type(form, R.id.et_guide_name, "李娜");
		// The woman radio button is sent as gender "0", as the server and local row assertions
		// below show.
		click(form, R.id.rb_woman);
		type(form, R.id.et_guide_email, "lina@example.com");
		click(form, R.id.btn_apply_certified);
		waitForToast("请求认证成功");
		assertTrue(form.isFinishing());
		assertFalse(setting.isFinishing());
		ApiStubServer.User user = user(phone);
		assertEquals("李娜", user.name);
		assertEquals("0", user.gender);
		assertEquals("lina@example.com", user.email);
		// Besides the server update, the application is saved locally as exactly one PersonalData
		// row.
		List<PersonalData> rows = stored(PersonalData.class);
		assertEquals(1, rows.size());
		assertEquals("李娜", rows.get(0).getName());
		assertEquals("0", rows.get(0).getGender());
		assertEquals(phone, rows.get(0).getPhone());
		assertEquals("lina@example.com", rows.get(0).getEmail());

		// A second application for the same account replaces the first; the gender is not touched
		// again, so only name and email change.
		click(setting, R.id.ll_certified);
		CertifiedActivity again = follow(CertifiedActivity.class);
		type(again, R.id.et_guide_name, "王芳");
		type(again, R.id.et_guide_email, "wangfang@example.com");
		click(again, R.id.btn_apply_certified);
		// No toast is awaited here, so the test waits for the form to close instead.
		waitFor(again::isFinishing);
		assertEquals("真实姓名:王芳", text(launch(PersonalCenterActivity.class), R.id.tv_person_name));

		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_login_account, phone);
		type(login, R.id.et_loginpassword, "secret1");
		click(login, R.id.btn_login);
		assertStarted(HomeActivity.class);
		// Logging in again reads the certified flag "1" and the name from the second application
		// back from the server into the preferences.
		assertEquals("1", pref(PreferenceConstants.IS_CERTIFIED));
		assertEquals("王芳", pref(PreferenceConstants.USERNAME));
	}

	@Test
	public void loginRefusedWithEmptyOrWrongPasswordOrOffline() {
		String phone = "15810000201";
		register(phone, "secret1");
		prefs().edit().clear().commit();
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_login_account, phone);
		click(login, R.id.btn_login);
		// An empty password is refused locally, before any request.
		assertEquals("密码不能为空", toast());
		type(login, R.id.et_loginpassword, "wrong1");
		click(login, R.id.btn_login);
		// A wrong password does reach the server, so its refusal toast arrives asynchronously.
		waitForToast("手机号或密码错误");
		ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network reported, the app refuses before sending anything, even with the
		// right password.
		shadowOf(net).setActiveNetworkInfo(null);
		type(login, R.id.et_loginpassword, "secret1");
		click(login, R.id.btn_login);
		assertEquals("网络无连接，请检查网络", toast());
		// Draining the main looper gives any late reply or activity start a chance to surface
		// before the final asserts.
		idle();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		assertFalse(prefs().getBoolean(PreferenceConstants.IS_LOGED, false));
	}

	@Test
	public void registerRefusesBadPhoneTakenPhoneEmptyCodeAndBadPasswords() {
		String taken = "15810000202";
		register(taken, "secret1");
		RegisterOneActivity one = launch(RegisterOneActivity.class);
		click(one, R.id.btn_register_one_next);
		assertEquals("手机号不能为空", toast());
		// Ten digits, one short of a full number, is refused locally.
		type(one, R.id.et_input_phone_number, "1381234567");
		click(one, R.id.btn_register_one_next);
		assertEquals("请输入合法的手机号", toast());
		type(one, R.id.et_input_phone_number, taken);
		click(one, R.id.btn_register_one_next);
		// A number already in the server's users is refused only after the server answers.
		waitForToast("该手机号已注册");

		String phone = "15810000212";
		// Step two is opened directly, with the extras step one would pass, to test its own
		// empty-code check.
		RegisterTwoActivity two = launch(new Intent(app(), RegisterTwoActivity.class)
				.putExtra("registerNum", phone).putExtra("salt", "1234"));
		click(two, R.id.btn_register_two_next);
		assertEquals("验证码不能为空！", toast());
		// Step three is opened directly with the phone, so its password checks run without any
		// code exchange.
		RegisterThreeActivity three = launch(new Intent(app(), RegisterThreeActivity.class).putExtra("registerNum", phone));
		click(three, R.id.btn_complete_register);
		assertEquals("密码不能为空", toast());
		type(three, R.id.et_set_pwd, "pw123");
		click(three, R.id.btn_complete_register);
		assertEquals("请再次输入密码", toast());
		type(three, R.id.et_sure_pwd, "pw124");
		click(three, R.id.btn_complete_register);
		assertEquals("两次输入密码不一致", toast());
		// Idle first, so any late registration would already be visible on the server and in
		// started activities.
		idle();
		assertNull(shadowOf(app()).peekNextStartedActivity());
		// The same monitor guards every access to the server's maps from the tests.
		synchronized (server) {
			assertFalse(server.users.containsKey(phone));
		}
	}

	@Test
	public void registerResendReplacesCodeAndBackReturnsToLogin() {
		String phone = "15810000203";
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btn_registration);
		RegisterOneActivity one = follow(RegisterOneActivity.class);
		type(one, R.id.et_input_phone_number, phone);
		click(one, R.id.btn_register_one_next);
		RegisterTwoActivity two = next(RegisterTwoActivity.class);
		// Right after step one sends a code, the resend button shows a countdown and, as the next
		// line checks, cannot be clicked.
		waitFor(() -> text(two, R.id.btn_resent_dynamic).endsWith("秒后重新获取"));
		assertFalse(two.findViewById(R.id.btn_resent_dynamic).isClickable());
		// Earlier toasts are cleared, so the wait below can only match the toast from this resend.
		ShadowToast.reset();
		click(two, R.id.btn_resent_dynamic);
		waitForToast("验证码已发送");
		// Two messages for this phone: the one sent on leaving step one and the resend.
		assertEquals(2, sent(phone));
		// sms returns the newest code, so passing here shows the resent code is the one step two
		// accepts.
		type(two, R.id.et_input_dynamic, sms(phone));
		click(two, R.id.btn_register_two_next);
		RegisterThreeActivity three = follow(RegisterThreeActivity.class);
		// Back on step three closes the whole registration flow and returns to the still-open
		// login screen.
		click(three, R.id.rl_back);
		assertTrue(one.isFinishing() && two.isFinishing() && three.isFinishing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void resetRefusesBadPhoneMissingOrWrongCodeAndBadPasswords() {
		String phone = "15810000204";
		register(phone, "secret1");
		ResetPasswordOneActivity one = launch(ResetPasswordOneActivity.class);
		click(one, R.id.btn_sure);
		assertEquals("手机号不能为空！", toast());
		// A number starting with 2 is refused by the phone check.
		type(one, R.id.edit_phone, "2381234567");
		click(one, R.id.btn_sure);
		assertEquals("请填写合法手机号！", toast());

		// A phone with no account; without a sent code, confirming is refused locally.
		ResetPasswordTwoActivity stranger = launch(new Intent(app(), ResetPasswordTwoActivity.class).putExtra("phone", "15810000214"));
		click(stranger, R.id.btn_sure);
		assertEquals("请发送验证码！", toast());
		click(stranger, R.id.btn_get_dynamic);
		// Asking for a code for an unknown phone is refused by the server, so no code counts as
		// sent and the same toast follows.
		waitForToast("该手机号未注册");
		click(stranger, R.id.btn_sure);
		assertEquals("请发送验证码！", toast());

		ResetPasswordTwoActivity two = launch(new Intent(app(), ResetPasswordTwoActivity.class).putExtra("phone", phone));
		click(two, R.id.btn_get_dynamic);
		waitForToast("验证码已发送");
		click(two, R.id.btn_sure);
		assertEquals("验证码不能为空！", toast());
		// A value outside the 1000 to 9999 code range, so it cannot match the sent code.
		type(two, R.id.edit_dynamic, "0000");
		click(two, R.id.btn_sure);
		assertEquals("验证码不正确！", toast());

		ResetPasswordThreeActivity three = launch(new Intent(app(), ResetPasswordThreeActivity.class).putExtra("phone", phone));
		click(three, R.id.btn_sure);
		assertEquals("密码不能为空！", toast());
		type(three, R.id.edit_password, "newpass");
		type(three, R.id.edit_again_password, "newpasz");
		click(three, R.id.btn_sure);
		assertEquals("两次输入的密码不同！", toast());
		idle();
		assertNull(shadowOf(app()).peekNextStartedActivity());
		// None of the refused steps changed the server's password.
		assertEquals("secret1", user(phone).password);
	}

	@Test
	public void changePasswordRefusedLoggedOutEmptyStaleOrOffline() {
		// Opened before any register call, with no logged-in account, so the change-password
		// button is refused.
		PersonalDataActivity loggedOut = launch(PersonalDataActivity.class);
		click(loggedOut, R.id.btn_modify_password);
		assertEquals("您还未登录", toast());
		assertNull(shadowOf(app()).peekNextStartedActivity());

		String phone = "15810000205";
		register(phone, "secret1");
		// The server's password no longer matches the stored one, which is why the change below
		// fails with the old-password-wrong toast.
		synchronized (server) {
			server.users.get(phone).password = "changed"; // changed on another phone since
		}
		PersonalDataActivity data = launch(PersonalDataActivity.class);
		click(data, R.id.btn_modify_password);
		ModifyPasswordActivity modify = follow(ModifyPasswordActivity.class);
		click(modify, R.id.btn_complete);
		assertEquals("请输入想修改的密码", toast());
		type(modify, R.id.et_password, "secret2");
		click(modify, R.id.btn_complete);
		waitForToast("原密码错误");
		assertFalse(modify.isFinishing());
		// After the refusal, the stored password stays the old one.
		assertEquals("secret1", pref(PreferenceConstants.PASSWORD));
		ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, the button is refused at once with the no-network toast, before any request.
		shadowOf(net).setActiveNetworkInfo(null);
		click(modify, R.id.btn_complete);
		assertEquals("未检测到网络连接", toast());
		// Neither attempt overwrote the server's password.
		assertEquals("changed", user(phone).password);
	}

	@Test
	public void certificationRefusedWithoutNameEmailOrAccount() throws Exception {
		CertifiedActivity form = launch(CertifiedActivity.class); // logged out: no stored phone
		click(form, R.id.btn_apply_certified);
		assertEquals("请填写姓名！", toast());
		type(form, R.id.et_guide_name, "李娜");
		click(form, R.id.btn_apply_certified);
		assertEquals("请填写邮箱！", toast());
		type(form, R.id.et_guide_email, "lina@example.com");
		click(form, R.id.btn_apply_certified);
		// With no stored phone, the request reaches the server, which answers that the number is
		// not registered.
		waitForToast("该手机号未注册");
		assertFalse(form.isFinishing());
		// A refused application leaves no local PersonalData row.
		assertNull(db().findFirst(PersonalData.class));
	}

	// ---- helpers ----

	private ApiStubServer.User user(String phone) {
		// Reads under the same monitor that the tests use when they change the maps.
		synchronized (server) {
			return server.users.get(phone);
		}
	}

	/** The code in the last SMS the stand-in sent to the phone. */
	private String sms(String phone) {
		synchronized (server) {
			return server.codes.get(phone);
		}
	}

	/**
	 * Counts every message to this phone, including ones sent for earlier steps of the same flow.
	 */
	private int sent(String phone) {
		int n = 0;
		synchronized (server) {
			for (ApiStubServer.Sms sms : server.messages) {
				n += sms.phone.equals(phone) ? 1 : 0;
			}
		}
		return n;
	}

	/** Waits until the app starts a screen, then opens it. */
	private <T extends Activity> T next(Class<T> cls) {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return follow(cls);
	}

	/**
	 * Waits because many starts happen after a server reply, then consumes the start with
	 * getNextStartedActivity, so each call must match a new start.
	 */
	private void assertStarted(Class<? extends Activity> cls) {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		// Compares class names from the intent's component, so the screen is never created.
		assertEquals(cls.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
