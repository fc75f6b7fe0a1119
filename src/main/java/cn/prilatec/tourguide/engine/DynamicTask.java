/*
 * Requests an SMS verification code from the server, for registration or for password reset, and
 * tells the user the outcome. Both public methods only choose the URL and pass through to the
 * private getDynamic. That method sends a POST and drives the given progress dialog from the
 * request callbacks. On a reply with flag "1" it shows the server text and hands the reply's
 * "salt" field to the listener. Any other reply, or a failure, only shows a message or is logged.
 */
package cn.prilatec.tourguide.engine;

import android.app.ProgressDialog;
import android.content.Context;

import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.inter.OnGetDynamicSuccessListener;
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
import com.ixnofen.common.utils.StringUtils;

/**
 * 获取短信验证码
 */
public class DynamicTask {

    /**
     * 注册时获取短信验证码，成功后把验证码交给监听
     */
    public HttpHandler<String> getDynamic(Context context, RequestParams params, ProgressDialog progressDialog,
            OnGetDynamicSuccessListener onGetDynamicSuccessListener) {
        return getDynamic(Constants.GET_DYNAMIC_URL, context, params, progressDialog, onGetDynamicSuccessListener);
    }

    /**
     * 找回密码时获取短信验证码，成功后把验证码交给监听
     */
    public HttpHandler<String> getDynamicForResetPassword(Context context, RequestParams params, ProgressDialog progressDialog,
            OnGetDynamicSuccessListener onGetDynamicSuccessListener) {
        return getDynamic(Constants.GET_DYNAMIC_RESET_PASSWORD_URL, context, params, progressDialog, onGetDynamicSuccessListener);
    }

    /**
     * The dialog is shown in onStart and dismissed in onCancelled, onSuccess and onFailure, so
     * each way the request ends closes it; the listener is called only on success.
     */
    private HttpHandler<String> getDynamic(String url, final Context context, RequestParams params, final ProgressDialog progressDialog,
            final OnGetDynamicSuccessListener onGetDynamicSuccessListener) {
        HttpUtils httpUtils = new HttpUtils();
        // Cached replies expire after 3 seconds, and the request times out after 20 seconds.
        httpUtils.configCurrentHttpCacheExpiry(3 * 1000);
        httpUtils.configTimeout(20 * 1000);
        HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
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
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Progress is not shown; this override only forwards to the base class.
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String content = "";
                        progressDialog.dismiss();
                        // An empty reply counts as a failure and gets a fixed retry text.
                        if (!StringUtils.isEmpty(responseInfo.result)) {
                            LogUtils.i("请求返回值:" + responseInfo.result);
                            // Only the exact string "1" counts as success. The default "" passed
                            // for a missing flag never matches, so that case lands in the else
                            // branch.
                            if (JSONUtils.getString(responseInfo.result, "flag", "").equals("1")) {
                                content = JSONUtils.getString(responseInfo.result, "content", "验证码已发送");
                                CommonTools.DisplayToast(context, content);
                                // 把验证码交给界面，由界面与用户输入比对
                                onGetDynamicSuccessListener.OnGetDynamicSuccess(
                                        JSONUtils.getString(responseInfo.result, "salt", ""));
                            } else {
                                content = JSONUtils.getString(responseInfo.result, "content", "获取验证码失败");
                                CommonTools.DisplayToast(context, content);
                            }
                        } else {
                            content = "获取验证码失败，请重试！";
                            CommonTools.DisplayToast(context, content);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressDialog.dismiss();
                        LogUtils.i("错误信息" + error.getExceptionCode() + ":" + msg);
                        // Only exception code 0 gets a timeout toast. Any other code is just
                        // logged, so the user sees only the dialog closing.
                        switch (error.getExceptionCode()) {

                            case 0:
                                CommonTools.DisplayToast(context, "请求超时，请重试!");
                                break;
                        }
                    }
                });
        return httpHandler;
    }
}
