/*
 * Logs a user in with a POST request through xUtils' HttpUtils. When the JSON reply has flag "1",
 * it writes the returned id, name, checked state and photo, together with the phone and password
 * the caller passed in, to shared preferences. It then may post a LoginSuccessEvent, shows a
 * toast, calls the listener and starts HomeActivity. The progress dialog is shown when the request
 * starts and dismissed on success, failure or cancel. The returned HttpHandler lets the caller
 * cancel the request, which ends in onCancelled.
 */
package cn.prilatec.tourguide.engine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.event.LoginSuccessEvent;
import cn.prilatec.tourguide.ui.HomeActivity;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ixnofen.common.utils.JSONUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class LoginTask {

	/**
	 * The context must be an Activity, because the success path casts it to one. The progress
	 * dialog and listener are used from the callbacks, which run after this method has returned.
	 */
	public HttpHandler<String> doLogin(final Context context,
			RequestParams params, final String phone, final String password,
			final ProgressDialog progressDialog,final OnLoginSuccessListener onLoginSuccessListener) {
		HttpUtils httpUtils = new HttpUtils();
		// Sets a 3000 ms response-cache expiry and a 20000 ms timeout on this HttpUtils instance
		// only; a timed-out request ends in onFailure.
		httpUtils.configCurrentHttpCacheExpiry(3 * 1000);
		httpUtils.configTimeout(20 * 1000);
		HttpHandler<String> handler = httpUtils.send(HttpRequest.HttpMethod.POST,
				Constants.LOGIN_URL, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// Runs before the request is sent; each callback that ends the request
						// dismisses this dialog.
						progressDialog.show();
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String content = "";
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// An empty body skips JSON parsing and shows a generic retry toast.
						if (!StringUtils.isEmpty(responseInfo.result)) {
							// Success requires the flag to be exactly "1". A missing flag reads as
							// "" and falls to the else branch, which toasts the server's content
							// or a default failure text.
							if (JSONUtils.getString(responseInfo.result, "flag",
									"").equals("1")) {
								// Each of these four fields defaults to "" when its key is absent,
								// and that empty value is still written to preferences.
								String id = JSONUtils.getString(
										responseInfo.result, "id", "");
								String name = JSONUtils.getString(
										responseInfo.result, "name", "");
								String checked = JSONUtils.getString(
										responseInfo.result, "checked", "");
								String photo = JSONUtils.getString(
										responseInfo.result, "photo", "");

								// 接受返回值,写入本地
								PreferenceHelper.write(context,
										Constants.SHARED_PREFERENCE_NAME,
										PreferenceConstants.USER_ID, id);
								// Writes the logged-in flag as a boolean, unlike the string fields
								// around it.
								PreferenceHelper.write(context,
										Constants.SHARED_PREFERENCE_NAME,
										PreferenceConstants.IS_LOGED, true);
								PreferenceHelper.write(context,
										Constants.SHARED_PREFERENCE_NAME,
										PreferenceConstants.USERNAME, name);
								PreferenceHelper.write(context,
										Constants.SHARED_PREFERENCE_NAME,
										PreferenceConstants.IS_CERTIFIED,
										checked);
								PreferenceHelper.write(context,
										Constants.SHARED_PREFERENCE_NAME,
										PreferenceConstants.PHONE, phone);
								PreferenceHelper.write(context,
										Constants.SHARED_PREFERENCE_NAME,
										PreferenceConstants.PASSWORD, password);
								PreferenceHelper
										.write(context, Constants.SHARED_PREFERENCE_NAME,
												PreferenceConstants.HEADER_PORTRAIT,
												photo);
								// Throws ClassCastException if the context is not an Activity.
								Activity activity = (Activity) context;

								//非从午餐页面跳转过去登录时，进行同步操作
								if (!PreferenceHelper.readBoolean(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.IS_LOGIN_FROM_LUNCH,false)) {
									EventBus.getDefault().post(new LoginSuccessEvent());
								}
								// 跳转到首页
								content = JSONUtils.getString(
										responseInfo.result, "content", "登录成功");
								CommonTools.DisplayToast(context, content);
								// The listener runs before HomeActivity is started; with the
								// shorter overload it does nothing.
								onLoginSuccessListener.onLoginSuccess();
								context.startActivity(new Intent(context,
										HomeActivity.class));
							} else {
								content = JSONUtils.getString(
										responseInfo.result, "content", "登录失败");
								CommonTools.DisplayToast(context, content);
							}
						} else {
							content = "登录失败,请重试！";
							CommonTools.DisplayToast(context, content);
						}
						// Logs the raw body on every branch, including the empty-body case.
						LogUtils.i("返回值" + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						LogUtils.i("错误信息" + error.getExceptionCode() + ":"
								+ msg);
						// Only exception code 0 produces a timeout toast; every other code is
						// logged and nothing more.
						switch (error.getExceptionCode()) {

						case 0:
							CommonTools.DisplayToast(context, "请求超时，请重试!");
							break;
						}
					}

					@Override
					public void onCancelled() {
						// Reached when the caller cancels through the returned handler.
						progressDialog.dismiss();
						super.onCancelled();
					}
				});

		return handler;
	}
	/**
	 * Same request, with a listener whose onLoginSuccess does nothing.
	 */
	public HttpHandler<String> doLogin(final Context context,RequestParams params, String phone, String password, ProgressDialog progressDialog){
		HttpHandler<String> handler=doLogin(context,params,phone,password,progressDialog,new OnLoginSuccessListener() {
			@Override
			public void onLoginSuccess() {
			}
		});
		return handler;
	}
	/**
	 * Called once per successful login, after preferences are written and before navigation.
	 */
	public interface OnLoginSuccessListener {
		void onLoginSuccess();
	}
}
