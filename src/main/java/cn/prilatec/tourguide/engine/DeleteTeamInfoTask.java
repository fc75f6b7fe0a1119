/*
 * Posts the given parameters to the server's delete URL and reacts only when the server refuses. A
 * reply whose flag is not "1" shows the server's content text, with a fixed failure text as the
 * default. An empty reply or a network failure is only logged. The returned handler lets the
 * caller cancel the request.
 */
package cn.prilatec.tourguide.engine;

import android.content.Context;

import cn.prilatec.tourguide.config.Constants;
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
 * 删除服务器上的团次及其游客信息（本地删除由界面完成）
 */
public class DeleteTeamInfoTask {

    public HttpHandler<String> deleteTeamAndTouristInfoTask(final Context context, RequestParams params) {
        HttpUtils httpUtils = new HttpUtils();
        // Cached replies expire after 3 seconds, and the request times out after 20 seconds.
        httpUtils.configCurrentHttpCacheExpiry(3 * 1000);
        httpUtils.configTimeout(20 * 1000);
        HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
                Constants.DELETE_SERVER_TEAM_TOURIST_INFO_URL, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("删除服务器团次信息返回值:" + responseInfo.result);
                        // 成功时界面已提示"删除成功"，这里只提示失败
                        if (!StringUtils.isEmpty(responseInfo.result)
                                && !JSONUtils.getString(responseInfo.result, "flag", "").equals("1")) {
                            CommonTools.DisplayToast(context,
                                    JSONUtils.getString(responseInfo.result, "content", "删除服务器信息失败"));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network errors are logged only, and the user sees nothing.
                        LogUtils.i("错误信息" + error.getExceptionCode() + ":" + msg);
                    }
                });
        return httpHandler;
    }
}
