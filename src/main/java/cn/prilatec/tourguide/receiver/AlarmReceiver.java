/*
 * Reacts only to intents whose action is "android.alarm.action". It builds team JSON through
 * SendDataToServiceTask and uploads it together with the stored user id. Only when no team entries
 * parse does it build tourist JSON and upload that instead. Each step creates a fresh
 * SendDataToServiceTask instance.
 */
package cn.prilatec.tourguide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.config.PreferenceConstants;
import cn.prilatec.tourguide.engine.SendDataToServiceTask;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.ixnofen.common.utils.PreferenceHelper;
import com.ixnofen.common.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 定时时间已到时发送团次数据或游客数据至服务器的广播
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Calling equals on the literal means a null action is simply ignored.
		if ("android.alarm.action".equals(action)) {
			LogUtils.i("定时时间已到");

			// 有团次数据时发送团次数据，否则发送游客数据
			String teamJsonData = new SendDataToServiceTask()
					.creatTeamDataJson(context);
			JSONArray teams = null;
			try {
				if (!StringUtils.isEmpty(teamJsonData)) {
					// Empty or unparsable team JSON leaves teams null, so the receiver falls
					// through to the tourist branch.
					teams = new JSONArray(teamJsonData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (teams != null && teams.length() > 0) {
				RequestParams teamParams = new RequestParams();
				teamParams
						.addBodyParameter(
								"id",
								PreferenceHelper.readString(context,
										Constants.SHARED_PREFERENCE_NAME,
										PreferenceConstants.USER_ID, ""));
				teamParams.addBodyParameter("groups", teamJsonData);
				new SendDataToServiceTask().sendTeamDataToService(context,
						teamParams);
				LogUtils.i("已执行团次数据发送");
			} else {
				String touristJsonData = new SendDataToServiceTask()
						.creatTouristDataJson(context);
				JSONArray tourists = null;
				try {
					if (!StringUtils.isEmpty(touristJsonData)) {
						tourists = new JSONArray(touristJsonData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// When tourist JSON is also empty or unparsable, nothing is sent.
				if (tourists != null && tourists.length() > 0) {
					RequestParams touristParams = new RequestParams();
					touristParams.addBodyParameter("tourists", touristJsonData);
					new SendDataToServiceTask().sendTouristDataToService(
							context, touristParams);
					LogUtils.i("发送游客数据");
				}
			}
		}
	}
}
