/*
 * Robolectric tests for the personal centre and personal data screens, run against the stub server
 * and the app's local database. The team helper writes groups and profit totals straight into the
 * database before PersonalCenterActivity is launched. The tests then check the header figures, the
 * list and how both refresh on EventBus events. The avatar tests walk the chooser dialog, the
 * gallery or camera result and CropPictureActivity, passing each result back by hand with
 * receiveResult. They then compare the saved photo with what the server stores and serves, and
 * removePhotos runs after every test so photo files do not carry over.
 */
package cn.prilatec.tourguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.entity.BookKeepingStatisticsData;
import cn.prilatec.tourguide.entity.PersonalData;
import cn.prilatec.tourguide.entity.TeamData;
import cn.prilatec.tourguide.event.ChangeTeamEvent;
import cn.prilatec.tourguide.event.LoginSuccessEvent;
import cn.prilatec.tourguide.ui.CropPictureActivity;
import cn.prilatec.tourguide.ui.PersonalCenterActivity;
import cn.prilatec.tourguide.ui.PersonalDataActivity;
import cn.prilatec.tourguide.ui.SettingActivity;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal centre figures, personal data and a new avatar. */
public class PersonalTest extends GuideTestBase {

	/** Where the app keeps the photos (ImageUtils and PersonalDataActivity use this fixed path). */
	private static final File FILES = new File("/data/data/cn.prilatec.tourguide/files");

	/**
	 * Deletes both photo files, then climbs from FILES towards the root deleting each folder.
	 * File.delete only removes an empty folder, so the climb stops at the first one that still
	 * holds something.
	 */
	@After
	public void removePhotos() {
		new File(FILES, "header_portrait.jpg").delete();
		new File(FILES, "camera_header_portrait.jpg").delete();
		for (File dir = FILES; dir != null && dir.delete(); dir = dir.getParentFile()) {
			// removes the folders again where they were made just for this test
		}
	}

	/**
	 * Saves a group for the given account and status, plus a totals row with that profit unless
	 * profit is null. The date is built as "2030-06-0" plus the id, so ids must be single digits.
	 */
	private void team(String teamId, String accountId, String status, String profit) throws Exception {
		db().saveBindingId(new TeamData(teamId, "线路" + teamId, "2030-06-0" + teamId, "8:00", "广场", "", "", accountId, status, "0", "06-01", "", "", "", "", "1"));
		if (profit != null) {
			db().saveBindingId(new BookKeepingStatisticsData(teamId, "", profit));
		}
	}

	/**
	 * Only the account's groups with status "1" or "2" count, so teams 1, 2, 3 and 6 give 4次.
	 * Profit is 120 + 80 + an empty value + no row = 200元. Team 4 (status "0", 500) and team 5
	 * (another account, 1000) are left out.
	 */
	@Test
	public void personalCentreCountsMyRunningAndEndedGroupsAndSumsTheirProfit() throws Exception {
		String id = register("13902200026");
		team("1", id, "1", "120");
		team("2", id, "2", "80");
		team("3", id, "2", "");
		team("4", id, "0", "500"); // waiting: not counted
		team("5", "999", "1", "1000"); // another account
		team("6", id, "2", null); // no totals row: no profit
		final PersonalCenterActivity centre = launch(PersonalCenterActivity.class);
		assertEquals("4次", text(centre, R.id.tv_group_number));
		assertEquals("200元", text(centre, R.id.tv_total_profit_money));
		assertEquals("ID号:" + id, text(centre, R.id.tv_person_id));
		// The header figures are read right after launch, but the list only after settle. It has 5
		// rows, although only 4 groups were counted above; the last row shows 获利0元 and the first
		// 获利120元.
		settle();
		ListView list = list(centre, R.id.lv_personal_center);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("获利0元", text(row(list, 4), R.id.tv_book_keeping_text));
		assertEquals("获利120元", text(rows(list).get(0), R.id.tv_book_keeping_text));
	}

	@Test
	public void headerFollowsLoginAndCertificationAndFiguresDoNotGrowOnRefresh() throws Exception {
		PersonalCenterActivity out = launch(PersonalCenterActivity.class);
		assertEquals("真实姓名:请登录", text(out, R.id.tv_person_name));
		assertEquals("ID号:请登录", text(out, R.id.tv_person_id));

		String id = register("13902200126");
		db().saveBindingId(new PersonalData("周导", "1", "13902200126", "zhou@example.com"));
		team("1", id, "1", "50");
		PersonalCenterActivity centre = launch(PersonalCenterActivity.class);
		assertEquals("真实姓名:周导", text(centre, R.id.tv_person_name));
		// Posting the refresh event twice leaves the figures at 1次 and 50元, so a refresh replaces
		// the totals rather than adding to them.
		EventBus.getDefault().post(new ChangeTeamEvent());
		EventBus.getDefault().post(new ChangeTeamEvent());
		assertEquals("1次", text(centre, R.id.tv_group_number));
		assertEquals("50元", text(centre, R.id.tv_total_profit_money));

		// a certified login names the guide from the account, not from the local data
		prefs().edit().putString(PreferenceConstants.IS_CERTIFIED, "1").putString(PreferenceConstants.USERNAME, "钱导").commit();
		EventBus.getDefault().post(new LoginSuccessEvent());
		assertEquals("真实姓名:钱导", text(centre, R.id.tv_person_name));
		settle();

		// logging out leaves no figures or groups of the account behind
		click(launch(SettingActivity.class), R.id.btn_login_or_exit);
		// getBoolean defaults to true here, so the wait ends only once IS_LOGED has actually been
		// written as false.
		waitFor(() -> !prefs().getBoolean(PreferenceConstants.IS_LOGED, true));
		settle();
		assertEquals("ID号:请登录", text(centre, R.id.tv_person_id));
		assertEquals("0次", text(centre, R.id.tv_group_number));
		assertEquals("0元", text(centre, R.id.tv_total_profit_money));
		assertEquals(0, list(centre, R.id.lv_personal_center).getAdapter().getCount());
	}

	/**
	 * Writes a blank 400×300 RGB PNG into the app's cache folder with the desktop ImageIO
	 * available to the JVM test run, and returns the file.
	 */
	private File writePng(String name) throws Exception {
		File png = new File(app().getCacheDir(), name);
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		return png;
	}

	/** Taps the avatar and picks the given entry of the 更新头像 dialog; returns the intent started for result. */
	private IntentForResult choosePhoto(Activity data, int item) {
		click(data, R.id.image_head);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("更新头像", menu.getTitle());
		menu.clickOnItem(item);
		idle();
		// idle lets the chosen item's handler start its activity before the for-result intent is
		// taken.
		return shadowOf(data).getNextStartedActivityForResult();
	}

	/**
	 * Reads the whole response body at url into a byte array, 4096 bytes at a time, until read
	 * reports no more data.
	 */
	private byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void galleryPhotoIsCroppedSavedUploadedAndServedBackAsTheNewAvatar() throws Exception {
		String phone = "13902200027";
		String id = register(phone);
		PersonalDataActivity data = launch(PersonalDataActivity.class);
		assertEquals(id, text(data, R.id.tv_personal_data_id));
		assertEquals("未认证", text(data, R.id.tv_whether_certification));

		IntentForResult pick = choosePhoto(data, 1); // 从相册中选择
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File png = writePng("holiday.png");
		// The picker's answer is simulated with a file Uri to the PNG. The screen responds by
		// starting CropPictureActivity with that file's path under imagePath.
		shadowOf(data).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		idle();
		IntentForResult toCrop = shadowOf(data).getNextStartedActivityForResult();
		assertEquals(CropPictureActivity.class.getName(), toCrop.intent.getComponent().getClassName());
		assertEquals(png.getPath(), toCrop.intent.getStringExtra("imagePath"));

		CropPictureActivity crop = launch(toCrop.intent);
		click(crop, R.id.btn_crop_confirm);
		assertTrue(crop.isFinishing());
		// The crop screen's own result code and intent are handed back to the data screen, as
		// happens when it finishes.
		shadowOf(data).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		waitForToast("上传成功");

		// HEADER_PORTRAIT holds the server path beginning with /image/, and the rest of it is the
		// stored image's key. The bytes under that key, the bytes served at that path and the
		// local header_portrait.jpg must all be equal.
		String portrait = pref(PreferenceConstants.HEADER_PORTRAIT);
		byte[] saved = Files.readAllBytes(new File(FILES, "header_portrait.jpg").toPath());
		synchronized (server) {
			assertEquals(portrait, server.users.get(phone).photo);
			assertArrayEquals(saved, server.images.get(portrait.substring("/image/".length())));
		}
		assertArrayEquals(saved, get(server.getBaseUrl() + portrait));
		// The 400×300 source ends up shown as a 300×300 avatar.
		Bitmap shown = ((BitmapDrawable) ((ImageView) data.findViewById(R.id.image_head)).getDrawable()).getBitmap();
		assertEquals(300, shown.getWidth());
		assertEquals(300, shown.getHeight());
	}

	@Test
	public void cancelledPickOrCropUploadsNothingAndAnUnknownAccountIsRefused() throws Exception {
		final PersonalDataActivity data = launch(PersonalDataActivity.class); // not logged in
		assertEquals("", text(data, R.id.tv_whether_certification));
		IntentForResult pick = choosePhoto(data, 1);
		// A cancelled pick starts no crop.
		shadowOf(data).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(data).peekNextStartedActivityForResult());

		IntentForResult camera = choosePhoto(data, 0); // 新拍一张照片
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = android.graphics.BitmapFactory.decodeFile(writePng("shot.png").getPath());
		// The camera hands back a Bitmap under the data extra. The screen writes it to
		// camera_header_portrait.jpg and starts the crop on that file.
		shadowOf(data).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		IntentForResult toCrop = shadowOf(data).getNextStartedActivityForResult();
		assertEquals(new File(FILES, "camera_header_portrait.jpg").getPath(), toCrop.intent.getStringExtra("imagePath"));
		assertTrue(new File(FILES, "camera_header_portrait.jpg").exists());

		CropPictureActivity crop = launch(toCrop.intent);
		// Leaving the crop with rl_back writes no header_portrait.jpg.
		click(crop, R.id.rl_back);
		shadowOf(data).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertTrue(!new File(FILES, "header_portrait.jpg").exists());

		crop = launch(toCrop.intent);
		click(crop, R.id.btn_crop_confirm);
		shadowOf(data).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// With no account the upload is refused with 该手机号未注册, HEADER_PORTRAIT stays empty and the
		// avatar view has no drawable.
		waitForToast("该手机号未注册");
		assertEquals("", pref(PreferenceConstants.HEADER_PORTRAIT));
		assertNull(((ImageView) data.findViewById(R.id.image_head)).getDrawable());
	}
}
