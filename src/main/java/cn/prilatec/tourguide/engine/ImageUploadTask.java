/*
 * Uploads an image by POST to the upload endpoint while driving the given progress dialog, which
 * is shown on start and dismissed on cancel, success or failure. On flag "1" the returned photo
 * value is saved in shared preferences as the header portrait, the server message is shown and the
 * listener's OperationSuccess runs; other outcomes at most show a toast.
 */
package cn.prilatec.tourguide.engine;

import android.app.ProgressDialog;
import android.content.Context;

import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.inter.OperationListener;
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

public class ImageUploadTask {

	public HttpHandler<String> upload(final Context context,
			RequestParams params, final ProgressDialog progressDialog,
			final OperationListener operationListener) {

		// Same setup as the other tasks: 3000 ms cache expiry and a 20-second timeout.
		HttpUtils httpUtils = new HttpUtils();
		//添加缓存
		httpUtils.configCurrentHttpCacheExpiry(1000 * 3);
		//设置请求超时时间
		httpUtils.configTimeout(20000);
		HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
				Constants.IMAGE_UPLOAD_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						progressDialog.show();
						super.onStart();
					}

					@Override
					public void onCancelled() {
						progressDialog.dismiss();
						super.onCancelled();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Dialog maximum and progress follow the library's total and current
						// counts, narrowed to int.
						progressDialog.setMax((int) total);
						progressDialog.setProgress((int) current);
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();

						if (!StringUtils.isEmpty(responseInfo.result)) {
							if (JSONUtils.getString(responseInfo.result, "flag",
									"").equals("1")) {

								String content = JSONUtils.getString(
										responseInfo.result, "content", "上传成功...");
								String photo = JSONUtils.getString(
										responseInfo.result, "photo", "");
								// The photo value defaults to "" when the key is missing, and that
								// empty value is still written.
								PreferenceHelper.write(context,
										Constants.SHARED_PREFERENCE_NAME,
										PreferenceConstants.HEADER_PORTRAIT,
										photo);
								CommonTools.DisplayToast(context, content);
								operationListener.OperationSuccess();
							} else {
								String content = JSONUtils.getString(
										responseInfo.result, "content", "上传失败！");
								CommonTools.DisplayToast(context, content);
							}
						} else {
							CommonTools.DisplayToast(context, "上传失败,请重试！");
						}
						// Logged after either branch, so every reply that arrives is logged.
						LogUtils.i("返回值" + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						
						LogUtils.i("错误信息" + error.getExceptionCode() + ":"
								+ msg);
						// Code 0 is shown as a timeout and 500 shows the code itself; other codes
						// only close the dialog and log.
						switch (error.getExceptionCode()) {
						case 0:
							CommonTools.DisplayToast(context, "请求超时，请重试!");
							break;
						case 500:
							CommonTools.DisplayToast(context, "错误码:"
									+ error.getExceptionCode());
							break;
						default:
							break;
						}
					}
				});
		return httpHandler;
	}
}
