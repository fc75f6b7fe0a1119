/*
 * Settings screen that routes taps to About, certification, an update check, and a login/logout
 * button. The button's label and action follow the IS_LOGED preference. When logged in, a tap
 * shows a progress dialog, pauses about a second off the UI thread, then resets the stored user
 * data, relabels the button and posts a LoginOutEvent on EventBus. When logged out, it opens
 * LoginActivity.
 */
package cn.prilatec.tourguide.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.AppUpdateTask;
import cn.prilatec.tourguide.event.LoginOutEvent;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.PreferenceHelper;

import de.greenrobot.event.EventBus;

/**
*
* 功能描述 设置页面
*
*/

public class SettingActivity extends BaseActivity {

	/**
	 * Injected by ViewUtils.inject in onCreate.
	 */
	@ViewInject(R.id.ll_about)
	private LinearLayout ll_about;
	@ViewInject(R.id.ll_certified)
	private LinearLayout ll_certified;
	@ViewInject(R.id.btn_login_or_exit)
	private Button btn_login_or_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);

		initData();
		initView();
	}

	/**
	 * One handler serves all five ids; ll_check_update has no field but is still bound here by id.
	 */
	@OnClick({ R.id.rl_back, R.id.ll_about, R.id.ll_certified, R.id.ll_check_update, R.id.btn_login_or_exit })
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.rl_back:
				// 返回按钮
				finish();
				break;
			case R.id.ll_about:
				// 关于按钮
				openActivity(AboutActivity.class);
				break;
			case R.id.ll_certified:
				// 资质认证按钮
				openActivity(CertifiedActivity.class);
				break;
			case R.id.ll_check_update:
				// 检查更新
				AppUpdateTask appUpdateTask = new AppUpdateTask();
				// Each tap gets a new progress dialog for the update task.
				appUpdateTask.appUpdateTask(context, new RequestParams(), DialogUtils.getProgressDialog(context, "正在检查更新,请稍候..."), true);
				break;
			case R.id.btn_login_or_exit:

				// The login state is read from preferences at tap time, not inferred from the
				// button label.
				if (PreferenceHelper.readBoolean(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_LOGED, false)) {

					// Final so the anonymous task below can show and dismiss it.
					final ProgressDialog progressDialog = DialogUtils.getProgressDialog(context, "正在登出...");

					// 如果当前是登陆状态，就执行退出登录
					AsyncTask<Void, Void, Void> loginOut = new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {

							DialogUtils.showProgressDialog(progressDialog);

							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {

							try {
								// The only background work is this pause, which keeps the dialog
								// up for roughly one second; an interrupt just ends it early.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {

							// onPostExecute runs on the UI thread, so the dialog and button can be
							// touched here.
							DialogUtils.DismissProgressDialog(progressDialog);

							btn_login_or_exit.setText("登录");

							// 重置用户数据

							// 用户id
							PreferenceHelper.write(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID, "0");
							// 是否登录
							PreferenceHelper.write(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_LOGED, false);
							// 用户名
							PreferenceHelper.write(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USERNAME, "");
							// 是否认证
							PreferenceHelper.write(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_CERTIFIED, "");
							// 用户头像地址
							PreferenceHelper.write(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.HEADER_PORTRAIT, "");

							// 发送退出登录事件
							EventBus.getDefault().post(new LoginOutEvent());

							super.onPostExecute(result);

						}
					};

					loginOut.execute();

				} else {
					// Not logged in, so the same button leads to the login screen instead.
					openActivity(LoginActivity.class);
				}
				break;
			default:
				break;
		}

	}

	// 初始化控件
	protected void initView() {

		// With no stored flag the default false applies and the button reads 登录.
		if (PreferenceHelper.readBoolean(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_LOGED, false)) {
			// 用户是登录状态
			btn_login_or_exit.setText("退出登录");
		} else {
			// 用户是退出状态
			btn_login_or_exit.setText("登录");
		}

	}

	// 初始化数据
	protected void initData() {

	}



}
