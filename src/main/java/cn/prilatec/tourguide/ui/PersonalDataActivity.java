/*
 * Shows the signed-in user's profile and lets them replace the portrait. onCreate injects the
 * views, then initData loads the stored portrait URL and initView fills the text fields from
 * shared preferences or the first locally stored PersonalData row. Tapping the portrait opens a
 * camera-or-gallery dialog. onActivityResult sends the chosen image to CropPictureActivity, then
 * decodes the cropped bytes, saves them and uploads them through uploadHeaderPortrait. The cropped
 * bitmap is held in portraitBitmap so that the upload success callback can display it and post
 * UpdateHearderPortrait on the EventBus.
 */
package cn.prilatec.tourguide.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.engine.ImageUploadTask;
import cn.prilatec.tourguide.entity.PersonalData;
import cn.prilatec.tourguide.event.UpdateHearderPortrait;
import cn.prilatec.tourguide.inter.OperationListener;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.FunctionUtils;
import com.ixnofen.common.utils.ImageUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.view.RoundImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class PersonalDataActivity extends BaseActivity {

	/**
	 * The three request codes must stay distinct, because onActivityResult tells the camera,
	 * gallery and crop results apart only by this value.
	 */
	private static final int REQUEST_CODE_GALLERY = 10;// 从相册获取照片的请求代码
	private static final int REQUEST_CODE_CAMERA = 20;// 通过相机获取照片的请求代码
	private static final int REQUEST_CODE_CROP = 30;// 照片裁剪的请求代码

	@ViewInject(R.id.image_head)
	private RoundImageView image_head;
	@ViewInject(R.id.tv_personal_data_id)
	private TextView tv_personal_data_id;// ID
	@ViewInject(R.id.tv_name)
	private TextView tv_name;// 姓名
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;// 手机号
	@ViewInject(R.id.tv_email)
	private TextView tv_email;// 邮箱
	@ViewInject(R.id.tv_whether_certification)
	private TextView tv_whether_certification;// 是否认证
	@ViewInject(R.id.tv_gender)
	private TextView tv_gender;// 性别
	@ViewInject(R.id.btn_modify_password)
	private Button btn_modify_password;// 修改密码

	/**
	 * Set only in the crop branch of onActivityResult and read later by the upload success
	 * callback; it is null until the first crop completes.
	 */
	private Bitmap portraitBitmap;// 照片裁剪后的图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		// Injection must run before initData and initView, since both use the annotated view
		// fields, which stay null until inject fills them.
		ViewUtils.inject(this);
		initData();
		initView();
	}

	@Override
	protected void initView() {
		// 获取到ID并显示在界面上
		String user_id = PreferenceHelper.readString(context,
				Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID, "");
		// Shows an empty string when no user id has been stored.
		tv_personal_data_id.setText(user_id);

		// Only the first PersonalData row is read. A DbException skips every field update that
		// follows it.
		try {
			// 获取保存在本地数据库的个人信息
			PersonalData data = DbUtils.create(context).findFirst(PersonalData.class);

			// 如果已经登陆
			if (PreferenceHelper.readBoolean(context,
					Constants.SHARED_PREFERENCE_NAME,
					PreferenceConstants.IS_LOGED, false)) {
				// Only the exact string "1" counts as certified. Any other value, including the
				// default "", takes the uncertified branch. The certified branch fills only the
				// name, so phone, email and gender keep their layout text.
				String isCertified = PreferenceHelper.readString(context,
						Constants.SHARED_PREFERENCE_NAME,
						PreferenceConstants.IS_CERTIFIED, "");
				// 登陆并且已认证
				if (isCertified.equals("1")) {
					tv_whether_certification.setText("已认证");
					// 显示用户名
					tv_name.setText(PreferenceHelper.readString(context,
							Constants.SHARED_PREFERENCE_NAME,
							PreferenceConstants.USERNAME, ""));
				}
				// 已登录未认证，则从本地数据库中获取个人信息
				else {
					tv_whether_certification.setText("未认证");
					if (data != null) {
						tv_name.setText(data.getName());
						tv_phone.setText(data.getPhone());
						tv_email.setText(data.getEmail());
						// Gender "1" shows male and "0" shows female. Any other value leaves the
						// gender field unchanged.
						if (data.getGender().equals("1")) {
							tv_gender.setText("男");
						} else if (data.getGender().equals("0")) {
							tv_gender.setText("女");
						}
					}
				}
			}
			// 未登陆
			else {
				// When logged out, only the certification label is cleared; the other fields keep
				// their layout text.
				tv_whether_certification.setText("");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initData() {
		if (PreferenceHelper.readBoolean(context,
				Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_LOGED,
				false)) {
			String imagePath = PreferenceHelper.readString(context,
					Constants.SHARED_PREFERENCE_NAME,
					PreferenceConstants.HEADER_PORTRAIT, "");
			// The portrait URL is the stored relative path prefixed with Constants.ROOT, so a
			// stored "a.jpg" loads ROOT + "a.jpg". Nothing is loaded when logged out.
			ImageLoader.getInstance().displayImage(Constants.ROOT + imagePath,
					image_head);
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.rl_back, R.id.image_head, R.id.btn_modify_password })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.image_head:// 设置头像
			String[] items = { "新拍一张照片", "从相册中选择" };
			// The index passed to the listener follows the items array order: 0 starts the camera
			// and 1 opens the gallery.
			Dialog dialog = DialogUtils.getAlertDialog(context, items,
					new DialogUtils.OnDialogItemClickListener() {
						@SuppressLint("SdCardPath")
						@Override
						public void OnDialogItemClick(
								DialogInterface dialogInterface, int whichButton) {
							switch (whichButton) {
							case 0:// 从相机获取图片
								FunctionUtils.chooseImageFromCamera(
										PersonalDataActivity.this,
										REQUEST_CODE_CAMERA);
								break;
							case 1:// 从相册选择图片
								FunctionUtils.chooseImageFromGallery(
										PersonalDataActivity.this,
										REQUEST_CODE_GALLERY);
								break;
							default:
								break;
							}
						}

					});
			dialog.setTitle("更新头像");
			dialog.show();
			break;
		case R.id.btn_modify_password:// 修改密码
			// Changing the password requires login. The stored phone is passed to
			// ModifyPasswordActivity under the key "phone", or an empty string if none is stored.
			if (PreferenceHelper.readBoolean(context,
					Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_LOGED,
					false)) {
				Bundle bundle = new Bundle();
				bundle.putString("phone", PreferenceHelper
						.readString(context, Constants.SHARED_PREFERENCE_NAME,
								PreferenceConstants.PHONE, ""));
				openActivity(ModifyPasswordActivity.class, bundle);
				// This break ends the logged-in path. The break after the if/else covers the toast
				// path.
				break;
			} else {
				CommonTools.DisplayToast(context, "您还未登录");
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, for example from a cancelled pick, returns early, so the crop branch
		// never reads extras from null.
		if (data == null) {
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String imagePath;
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:// 从相册选择图片
			// The gallery path is handed to the crop screen under the key "imagePath", the same
			// key the camera branch uses.
			imagePath = FunctionUtils.onActivityResultForChooseImageFromGallery(
					context, requestCode, resultCode, data);
			LogUtils.i("选取图片的路径" + imagePath);
			// 跳转到截取图片的activity，需要将图片的路径传过去，以Bundle的形式传递
			intent.setClass(this, CropPictureActivity.class);
			bundle.putString("imagePath", imagePath);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_CROP);
			LogUtils.i("跳转到截取界面");
			break;
		case REQUEST_CODE_CAMERA:// 通过照相获取图片

			Bitmap cameraBitmap = FunctionUtils
					.onActivityResultForChooseImageFromCamera(context,
							requestCode, resultCode, data);

			// The camera bitmap is saved as "camera_header_portrait.jpg". The crop screen then
			// receives a fixed path ending in that same name, so the two names must change
			// together.
			try {
				//将bitmap转成图片文件保存在本地
				ImageUtils.saveImage(context, "camera_header_portrait" + ".jpg",
						cameraBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A null camera bitmap launches no crop screen, so nothing further happens.
			if (cameraBitmap != null) {
				// 跳转到截取图片的activity，需要将图片的路径传过去，以Bundle的形式传递
				intent.setClass(this, CropPictureActivity.class);
				bundle.putString("imagePath", "/data/data/cn.prilatec.tourguide/files/camera_header_portrait.jpg");
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_CROP);
				LogUtils.i("跳转到截取界面");
				break;
			}
			break;
		// The crop screen returns the image as a byte array under the extra "bitmap".
		case REQUEST_CODE_CROP:
			// 接收数据
			byte[] bytes = data.getByteArrayExtra("bitmap");
			// 将数据转成bitmap
			portraitBitmap = BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length);
			// The upload call sits inside the try block after the save, so an IOException while
			// saving skips the upload.
			if (portraitBitmap != null) {
				// bitmap先保存到本地
				try {
					ImageUtils.saveImage(context, "header_portrait" + ".jpg",
							portraitBitmap);
					// 上传到服务器
					uploadHeaderPortrait("/data/data/cn.prilatec.tourguide/files/header_portrait.jpg");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传头像
	 * 
	 * @param path
	 */
	public void uploadHeaderPortrait(String path) {
		// Builds a multipart request with the file as "photo", the stored phone, and a token
		// computed from that phone by CreateTokenTask.GetToken.
		File file = new File(path);
		String phone = PreferenceHelper
				.readString(context, Constants.SHARED_PREFERENCE_NAME,
						PreferenceConstants.PHONE, "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("photo", file);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("token", CreateTokenTask.GetToken(phone));
		// The upload task receives a horizontal progress dialog. Only the success callback is
		// supplied: it shows the cropped bitmap and posts an event so that other screens can
		// refresh their portrait.
		new ImageUploadTask().upload(context, params, DialogUtils
				.getHorizontalProgressDialog(context, "正在上传头像..."),
				new OperationListener() {
					@Override
					public void OperationSuccess() {
						image_head.setImageBitmap(portraitBitmap);
						//发布消息，提示头像已经被更新
						EventBus.getDefault().post(new UpdateHearderPortrait());
					}
				});
	}

}
