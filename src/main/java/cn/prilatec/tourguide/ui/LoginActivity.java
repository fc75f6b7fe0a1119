/*
 * A login screen that checks the phone-number account and the password, then posts them with a
 * generated token through LoginTask. It closes itself when LoginTask reports success. Other
 * buttons open registration or password reset, or skip login and go straight to HomeActivity.
 */
package cn.prilatec.tourguide.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilatec.tourguide.R;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.CreateTokenTask;
import cn.prilatec.tourguide.engine.LoginTask;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;
import com.ixnofen.common.utils.SystemUtils;

public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.et_login_account)
	private EditText et_login_account;

	@ViewInject(R.id.et_loginpassword)
	private EditText et_loginpassword;

	@ViewInject(R.id.btn_login)
	private Button btn_login;

	@ViewInject(R.id.btn_registration)
	private Button btn_registration;

	@ViewInject(R.id.image_logo)
	private ImageView image_logo;

	@ViewInject(R.id.tv_try_immediately)
	private TextView tv_try_immediately;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		initData();
		initView();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

	}

	// 登陆界面的界面按钮点击事件方法,点击后直接进入登陆，或者进入注册或者找回密码的界面
	@OnClick({ R.id.btn_registration, R.id.tv_forgetpwd, R.id.btn_login,
			R.id.tv_try_immediately })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_registration:
			// 跳转到注册第一步页面
			openActivity(RegisterOneActivity.class);
			break;
		case R.id.tv_try_immediately:
			// 点击立刻体验，直接进入主页
			openActivity(HomeActivity.class);
			// Trying the app without an account writes IS_LOGIN_FROM_LUNCH as false before this
			// screen closes.
			PreferenceHelper.write(context, Constants.SHARED_PREFERENCE_NAME,
					PreferenceConstants.IS_LOGIN_FROM_LUNCH, false);
			// Finished so that going back from home does not return to login.
			finish();
			break;
		case R.id.tv_forgetpwd:
			// 跳转到找回密码第一步页面
			openActivity(ResetPasswordOneActivity.class);
			break;
		case R.id.btn_login:
			// With no network there is only a toast: no input checks and no request.
			if (SystemUtils.checkNet(LoginActivity.this)) {
				//手机号或者密码输入框的输入内容的判断
				String username = et_login_account.getText().toString().trim();
				String password = et_loginpassword.getText().toString().trim();
				// Checks run in order (empty account, account not a phone number, empty password);
				// only the first failure is shown, and its field shakes.
				if (StringUtils.isEmpty(username)) {
					CommonTools.DisplayToast(LoginActivity.this, "用户名不能为空");
					CommonTools.setShakeAnimation(et_login_account);
				} else if (!StringUtils.isPhone(username)) {
					CommonTools.DisplayToast(LoginActivity.this, "请输入合法的用户名");
					CommonTools.setShakeAnimation(et_login_account);
				} else if (StringUtils.isEmpty(password)) {
					CommonTools.DisplayToast(LoginActivity.this, "密码不能为空");
					CommonTools.setShakeAnimation(et_loginpassword);
				} else {
					RequestParams params = new RequestParams();
					params.addBodyParameter("phone", username);
					params.addBodyParameter("password", password);
					// The token is derived from the trimmed phone number by CreateTokenTask.
					params.addBodyParameter("token",
							CreateTokenTask.GetToken(username));
					// LoginTask gets the raw credentials, a progress dialog and a success
					// callback. Only success closes this screen, so after a failure the user stays
					// here to try again.
					new LoginTask().doLogin(LoginActivity.this, params,
							username, password,
							DialogUtils.getProgressDialog(LoginActivity.this),
							new LoginTask.OnLoginSuccessListener() {
								
								@Override
								public void onLoginSuccess() {
									//登录成功，结束登录界面
									LoginActivity.this.finish();
								}
							});
				}
			} else {
				CommonTools.DisplayToast(LoginActivity.this, "网络无连接，请检查网络");
			}
			break;
		}
	}
}
