/*
 * Sends a certification application to the server. On acceptance, it stores the applicant's
 * personal data locally and closes the top activity. The progress dialog is shown on start, tracks
 * upload progress in onLoading, and is dismissed in every end callback. The reply is JSON, in
 * which a "flag" of "1" marks acceptance and "content" supplies the toast text, with a default
 * text for each branch.
 */
package cn.prilatec.tourguide.engine;

import android.app.ProgressDialog;
import android.content.Context;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.entity.PersonalData;
import cn.prilatec.tourguide.utils.CommonTools;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ixnofen.common.utils.JSONUtils;
import com.ixnofen.common.utils.StringUtils;

/**
 * Title: CertifiedTask 
 * Description:发送认证任务处理事件
 */
public class CertifiedTask {
	
    /**
     * 
     * 功能说明：向服务器申请认证
     * @param context
     * @param params
     * @param progressDialog
     * @return
     */
	public HttpHandler<String> applyCertified(final Context context, RequestParams params, final PersonalData personalData, final ProgressDialog progressDialog){
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(3000);
		httpUtils.configTimeout(20000);

		HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, Constants.APPLY_CERTIFIED_URL, params, new RequestCallBack<String>() {
			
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
			public void onLoading(long total, long current, boolean isUploading) {
				// Progress is tracked in bytes cast to int, so the bar follows the upload of the
				// request body.
				progressDialog.setMax((int) total);
				progressDialog.setProgress((int) current);
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				if (!StringUtils.isEmpty(responseInfo.result)) {

					// A missing flag defaults to "", so any reply without flag "1" goes to the
					// failure branch.
					if(JSONUtils.getString(responseInfo.result, "flag", "").equals("1")){   //请求成功
						String content = JSONUtils.getString(responseInfo.result, "content", "请求认证成功,等待审核...");
						CommonTools.DisplayToast(context, content);
						try {
							//将个人信息存入数据库
							DbUtils dbUtils = DbUtils.create(context);
							//只保留最新一次申请的个人信息
							dbUtils.deleteAll(dbUtils.findAll(PersonalData.class));
							// Deleting every stored record before the save leaves exactly one
							// PersonalData row after a successful save.
							dbUtils.saveBindingId(personalData);
						} catch (DbException e) {
							e.printStackTrace();
						}
						//关闭当前activity
						AppManager.getInstance().killTopActivity();
					}else {
						String content = JSONUtils.getString(responseInfo.result, "content", "请求认证失败！");
						CommonTools.DisplayToast(context, content);
					}
				}else {
					CommonTools.DisplayToast(context, "请求认证失败,请重试！");
				}
				// Logged after either branch, including for an empty reply.
				LogUtils.i("返回值"+responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				LogUtils.i("错误信息" + error.getExceptionCode() + ":" + msg);

				// Only exception code 0 gets a toast, as a timeout; other codes are only logged.
				switch (error.getExceptionCode()) {
				case 0: // 请求超时
					CommonTools.DisplayToast(context, "请求超时，请重试!");
					break;

				default:
					break;
				}
			}
		});
		
		return httpHandler;
	}
}
