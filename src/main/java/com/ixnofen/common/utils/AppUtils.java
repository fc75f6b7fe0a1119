/*
 * Answers two questions about the running app through ActivityManager: whether the calling process
 * carries a given name, and whether another package's activity is on top of the task stack.
 */
package com.ixnofen.common.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * App相关操作
 */
public class AppUtils {

    /**
     * 判断当前进程是否是指定的进程
     *
     * @param context
     * @param processName
     * @return
     */
    public static boolean isNamedProcess(Context context, String processName) {
        if (context == null)
            return false;

        // Looks for the entry whose pid is this process's own and whose name equals processName,
        // compared through ObjectUtils.isEquals. A null context gives false, but a null process
        // list gives true.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        if (processInfoList == null)
            return true;

        for (RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == pid && ObjectUtils.isEquals(processName, processInfo.processName))
                return true;
        }

        return false;
    }

    /**
     * 判断是否在后台运行
     *
     * @param context
     * @return
     */
    public static boolean isApplicationInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched. The app counts as in the background only when that task's
        // top activity belongs to another package; an empty list or a missing top activity gives
        // false.
        List<RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
