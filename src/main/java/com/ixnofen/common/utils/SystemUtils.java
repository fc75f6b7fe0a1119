/*
 * Static helpers for network state, the app's version code, the current date as text or as a
 * weekday character, and starting the package installer for an APK file.
 */
package com.ixnofen.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 系统相关操作
 */
public class SystemUtils {

    /**
     * 判断网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when no network is active, or when one exists but is not connected yet.
        return info != null && info.isConnected();
    }

    /**
     * 获取本应用的versionCode，取不到时返回0
     *
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 按指定格式获取当前时间，如"yyyy-MM-dd"
     *
     * @param pattern
     * @return
     */
    public static String getDataTime(String pattern) {
        // Formats in the device's default locale and time zone; an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 获取今天是星期几：日、一、二……六
     *
     * @return
     */
    public static String getWeekDay() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day - 1 indexes the seven
        // characters: Sunday gives the first and Saturday the last.
        return String.valueOf("日一二三四五六".charAt(day - 1));
    }

    /**
     * 安装apk
     *
     * @param context
     * @param file
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
