/*
 * Tracks outgoing calls through the static flag Constants.isOutGoingCall. The outgoing-call
 * broadcast sets the flag. The next idle phone state posts CallPhoneFinishEvent on the default
 * EventBus and clears it. An incoming call that ends never posts, because the flag stays false.
 */
package cn.prilatec.tourguide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.prilatec.tourguide.config.Constants;
import cn.prilatec.tourguide.event.CallPhoneFinishEvent;

import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * 监听电话动作的广播接收器
 * 
 */
public class CallPhoneReceiver extends BroadcastReceiver {

	public CallPhoneReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 如果是去电（拨出）
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			LogUtils.i("外拨电话动作");
			Constants.isOutGoingCall = true;
			LogUtils.i("isOutGoingCall：" + Constants.isOutGoingCall);
		}
		// 如果是电话状态变化
		if (intent.getAction().equals(
				android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			TelephonyManager tMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The call state is read from TelephonyManager, not from the intent extras; ringing
			// and off-hook states are only logged.
			switch (tMgr.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				LogUtils.i("电话状态……RINGING");
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogUtils.i("电话状态……OFFHOOK");
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				LogUtils.i("电话状态……IDLE");
				LogUtils.i("isOutGoingCall：" + Constants.isOutGoingCall);
				if (Constants.isOutGoingCall) {
					EventBus.getDefault().post(new CallPhoneFinishEvent());
					// Clearing the flag means each outgoing call posts at most one finish event,
					// even if another idle state arrives.
					Constants.isOutGoingCall = false;
				}
				break;
			}
		}
	}
}
