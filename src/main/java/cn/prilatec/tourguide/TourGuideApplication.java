/*
 * Sets up process-wide services when the app starts: a default handler for uncaught exceptions,
 * the image loader with default settings, and a repeating alarm that broadcasts to AlarmReceiver.
 */
package cn.prilatec.tourguide;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.prilatec.tourguide.receiver.AlarmReceiver;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用程序入口：安装异常处理、初始化图片加载、定时上传未同步的团次/游客数据
 */
public class TourGuideApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 程序内未捕获异常处理
		Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(this));
		// 头像等网络图片的加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 每隔一段时间发送 android.alarm.action 广播，由AlarmReceiver上传未同步的数据
		Intent intent = new Intent(this, AlarmReceiver.class).setAction("android.alarm.action");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device. The first broadcast comes fifteen minutes
		// after start, then one every fifteen minutes. Registering the same PendingIntent again on
		// each start replaces the earlier alarm.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
	}
}
