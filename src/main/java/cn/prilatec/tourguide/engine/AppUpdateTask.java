/*
 * Checks the server for a newer app version and, if there is one, offers to download and install
 * it. appUpdateTask posts the caller's params to the update URL. A JSON object reply has its
 * "content" array parsed into AppUpdateData items, and its "version" is compared with the
 * installed version code. That comparison leads either to showUpdateDialog or to an "up to date"
 * toast. Choosing to upgrade in that dialog starts DownloadFile, whose handle is kept in
 * downloadHttpHandler, and a finished download is made readable and handed to the installer. The
 * item list and the download handle are instance fields, so each new check or download replaces
 * the previous values.
 */
package cn.prilatec.tourguide.engine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.prilatec.tourguide.adapter.AppUpdateListAdapter;
import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.entity.AppUpdateData;
import cn.prilatec.tourguide.utils.CommonTools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ixnofen.common.utils.DialogUtils;
import com.ixnofen.common.utils.JSONUtils;
import com.ixnofen.common.utils.StringUtils;
import com.ixnofen.common.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title: AppUpdateTask 
 * Description: App应用自动更新处理事件
 */
public class AppUpdateTask {
	
	/**
	 * Replaced by a new list for every reply that starts with "{", then filled in the order of the
	 * server's "content" array.
	 */
	private List<AppUpdateData> appUpdateDatas;
	
	/**
	 * 
	 * 功能说明：向服务器请求更新信息
	 * @param context
	 * @param params
	 * @param progressDialog
	 * @return
	 */
	public HttpHandler<String> appUpdateTask(final Context context, RequestParams params, final ProgressDialog progressDialog , final Boolean isShowProgressDialog){
		
		HttpUtils httpUtils = new HttpUtils();
		// Cache expiry and timeout are both in milliseconds: an identical request within 3 seconds
		// may be answered from the cache, and the connection gives up after 20 seconds.
		httpUtils.configCurrentHttpCacheExpiry(3000);
		httpUtils.configTimeout(20000);

		HttpHandler<String> httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, Constants.APP_UPDATE_URL, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				// The dialog is shown only for an explicit check, but every callback dismisses it,
				// so a non-null dialog must be passed even for a silent check.
				if (isShowProgressDialog) {
					progressDialog.show();
					}
				super.onStart();
			}

			@Override
			public void onCancelled() {
				progressDialog.dismiss();
				super.onCancelled();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!StringUtils.isEmpty(responseInfo.result)) {
					LogUtils.i("请求返回值:"+responseInfo.result);
					
					//如果请求成功
					if(responseInfo.result.startsWith("{")){
						// A reply that does not start with "{" gets no toast; the dialog is still
						// dismissed below.
						appUpdateDatas = new ArrayList<AppUpdateData>();
						try {
							// A missing "content" key gives an empty array, so the update dialog
							// can open with an empty list.
							JSONArray jsonArray = JSONUtils.getJSONArray(responseInfo.result, "content", new JSONArray());
							ObjectMapper objectMapper = new ObjectMapper();
							
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								// Each element is turned back into text and mapped by Jackson; a
								// mapping error jumps to the catch below and shows the failure
								// toast.
								AppUpdateData appUpdateData = objectMapper.readValue(jsonObject.toString(), AppUpdateData.class);
								appUpdateDatas.add(appUpdateData);
							}
							
							// Example: installed version code 5 and server "version" 6 opens the
							// dialog; a missing "version" defaults to 0, so no update is offered.
							// "size" defaults to "0" and "download" to "".
							if (SystemUtils.getAppVersionCode(context)<JSONUtils.getInt(responseInfo.result, "version", 0)) { //需要更新
								//显示更新页面
								showUpdateDialog(context, appUpdateDatas, JSONUtils.getString(responseInfo.result, "size", "0"), JSONUtils.getString(responseInfo.result, "download", ""));
							}else {
								// A silent check stays quiet when no update is needed.
								if (isShowProgressDialog) {
									CommonTools.DisplaySuperToast(context, "当前已是最新版本");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonTools.DisplaySuperToast(context, "获取更新数据失败");
						}
						
					}
				}else {
					CommonTools.DisplaySuperToast(context, "获取更新数据失败");
				}
				// Reached on every success path, including after a parse error.
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures are only logged; the user sees no message.
				progressDialog.dismiss();
				LogUtils.i("错误信息"+error.getExceptionCode()+":"+msg);
			}
		});
		
		// The caller can cancel through this handle; cancelling runs onCancelled, which dismisses
		// the dialog.
		return httpHandler;
	}

    /**
     * 功能说明：显示更新提示信息
     * @param context
     * @param fileSize
     * @param downLoadUrl
     */
	public void showUpdateDialog(final Context context, List<AppUpdateData> appUpdateDatas, String fileSize, final String downLoadUrl){
		
		// The dialog body is a list built in code, with one row per update entry supplied by the
		// adapter.
		ListView lv_app_update_info = new ListView(context);
		lv_app_update_info.setAdapter(new AppUpdateListAdapter(context, appUpdateDatas));
		
		// The title shows the size in MB, e.g. "12.5" becomes "更新提示(12.5M)". The negative-button
		// listener does nothing.
		Dialog dialog = DialogUtils.getAlertDialog(context, "更新提示"+"("+fileSize+"M)", lv_app_update_info, "稍后升级", "现在升级", new DialogUtils.OnNegativeAndPositiveDialogButtonClickListener() {
			
			@Override
			public void OnPositiveButtonClick(DialogInterface dialog, int which) {
				//下载软件
				downloadHttpHandler = DownloadFile(context, downLoadUrl, DialogUtils.getHorizontalProgressDialog(context, "正在下载..."));
			}
			
			@Override
			public void OnNegativeButtonClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.show();
	}
	
	ProgressBar pb_download;
	TextView tv_current_size;
	TextView tv_total_size;
	/**
	 * Holds the download started from the last update dialog; it is null if storage was not
	 * mounted.
	 */
	HttpHandler<File> downloadHttpHandler;
	/**
	 * 
	 * 功能说明：下载文件
	 * @param context
	 * @param downLoadUrl
	 */
   public HttpHandler<File> DownloadFile(final Context context, String downLoadUrl, final ProgressDialog progressDialog){
	   
	   HttpHandler<File> httpHandler = null;
	   
	   // The download starts only when external storage reports MEDIA_MOUNTED; otherwise a toast
	   // is shown and null is returned.
	   if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The file name is fixed, so each download targets the same path. Resume and
			// auto-rename are both off, so a download starts again from the beginning.
			String filePath = context.getFilesDir()
					+ File.separator + "downloadakita.apk";
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(20000);
			httpHandler = httpUtils.download(HttpRequest.HttpMethod.POST, downLoadUrl, filePath,
					new RequestParams(), false, false, new RequestCallBack<File>() {

				@Override
				public void onStart() {
					CommonTools.DisplayToast(context, "开始下载");
					progressDialog.show();
					
					super.onStart();
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// Byte counts are cast to int for the progress bar.
					progressDialog.setMax((int) total);
					progressDialog.setProgress((int) current);
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					CommonTools.DisplayToast(context, "下载完成");
					progressDialog.dismiss();
					File file = responseInfo.result;
					// 应用私有目录中的安装包只由本应用写入，安装程序只需可读
					file.setReadable(true, false);
					// The installer receives a new File built from the downloaded file's path.
					SystemUtils.installApk(context, new File(file.getPath()));

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// As with the version check, a failed download is only logged.
					progressDialog.dismiss();
					LogUtils.i("错误信息" + error.getExceptionCode() + ":"
							+ msg);
				}

				@Override
				public void onCancelled() {
					progressDialog.dismiss();
					super.onCancelled();
				}

			});
		} else {
			CommonTools.DisplaySuperToast(context, "SD未挂载,请确认SD卡正常后重试！");
		}
	   
	   return httpHandler;
    }
	
}
