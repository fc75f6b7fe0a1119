/*
 * Registers a user with a POST request through HttpUtils. Any reply whose body starts with "{"
 * shows the server's content as a toast. When its flag is "1", the new user id, a logged-in flag,
 * and the caller's phone and password are written to shared preferences, four activities are
 * closed through AppManager, and HomeActivity is started. A failed request is only logged and the
 * dialog dismissed.
 */
package cn.prilatec.tourguide.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.prilatec.tourguide.AppManager;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.ui.HomeActivity;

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

public class RegisterTask {
    public HttpHandler<String> doRegister(final Context context,
                                          RequestParams params, final String phone,final String password,final ProgressDialog progressDialog){
        // Uses HttpUtils' default cache and timeout settings; none are configured on this
        // instance.
        HttpUtils httpUtils=new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.REGISTER_URL, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                progressDialog.show();
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("请求返回值："+responseInfo.result);
                progressDialog.dismiss();
                // Only a body beginning with "{" is parsed; any other body is logged and the
                // dialog is dismissed.
                if (responseInfo.result.startsWith("{")){
                      String flag= JSONUtils.getString(responseInfo.result,"flag","");
                      // Defaults to "", and the toast below is shown for every JSON reply whatever
                      // its flag.
                      String content=JSONUtils.getString(responseInfo.result,"content","");
                      Toast.makeText(context,content,Toast.LENGTH_SHORT).show();
                      if (flag.equals("1")) {
                          String id= JSONUtils.getString(responseInfo.result,"id","");
                          //保存用户Id,密码，手机号
                          PreferenceHelper.write(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.USER_ID,id);
                          PreferenceHelper.write(context,Constants.SHARED_PREFERENCE_NAME,PreferenceConstants.IS_LOGED,true);
                          PreferenceHelper.write(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.PHONE,phone);
                          PreferenceHelper.write(context, Constants.SHARED_PREFERENCE_NAME, PreferenceConstants.PASSWORD, password);
                          // Pops four activities off AppManager's stack, then starts HomeActivity
                          // from the same context.
                          for (int i = 0; i < 4; i++) {
                              AppManager.getInstance().killTopActivity();
                          }
                          //跳转到Home
                          context.startActivity(new Intent(context, HomeActivity.class));
                      }
                }
             }

            @Override
            public void onFailure(HttpException error, String msg) {
                // No toast is shown here; the error code and message go only to the log.
                progressDialog.dismiss();
                LogUtils.i("请求失败返回错误："+error.getExceptionCode()+msg);
           }
        });
        // Always returns null, whatever send produced.
        return null;
    }
}
