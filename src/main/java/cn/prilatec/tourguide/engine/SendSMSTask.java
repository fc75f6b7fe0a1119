/*
 * Asks the server to send an SMS with the given parameters and reports the outcome to the user.
 * The progress dialog opens in onStart and closes in each callback that ends the request. A reply
 * with flag "1" shows the server text and calls the listener's OperationSuccess. Other replies,
 * empty replies and failures only show a message or are logged.
 */
package cn.prilatec.tourguide.engine;

import android.app.ProgressDialog;
import android.content.Context;

import cn.prilatec.tourguide.config.Constants;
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
import com.ixnofen.common.utils.StringUtils;

/**
 * 群发短信（由服务器发送）
 */
public class SendSMSTask {

    public HttpHandler<String> sendSMS(final Context context, RequestParams params, final ProgressDialog progressDialog,
            final OperationListener operationListener) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(3 * 1000);
        // Cached replies expire after 3 seconds, and requests time out after 20 seconds.
        httpUtils.configTimeout(20 * 1000);
        HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, Constants.SEND_SMS_URL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                        super.onStart();
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelling only closes the dialog; there is no toast and no listener
                        // call.
                        progressDialog.dismiss();
                        super.onCancelled();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String content = "";
                        progressDialog.dismiss();
                        // An empty reply is treated as a failure with a fixed retry text, and the
                        // listener is not called.
                        if (!StringUtils.isEmpty(responseInfo.result)) {
                            LogUtils.i("请求返回值:" + responseInfo.result);
                            if (JSONUtils.getString(responseInfo.result, "flag", "").equals("1")) {
                                content = JSONUtils.getString(responseInfo.result, "content", "短信发送成功");
                                CommonTools.DisplayToast(context, content);
                                // 关闭短信弹框
                                operationListener.OperationSuccess();
                            } else {
                                // The server's content text is shown in preference to the default
                                // failure text, so the user sees the server's reason when one is
                                // given.
                                content = JSONUtils.getString(responseInfo.result, "content", "短信发送失败");
                                CommonTools.DisplayToast(context, content);
                            }
                        } else {
                            content = "短信发送失败，请重试！";
                            CommonTools.DisplayToast(context, content);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressDialog.dismiss();
                        LogUtils.i("错误信息" + error.getExceptionCode() + ":" + msg);
                        // Exception code 0 gets a timeout toast; other codes are only logged.
                        switch (error.getExceptionCode()) {

                            case 0:
                                CommonTools.DisplayToast(context, "请求超时，请重试!");
                                break;
                        }
                    }
                });
        // The handler is returned so the caller can cancel the send, which then ends in
        // onCancelled.
        return httpHandler;
    }
}
