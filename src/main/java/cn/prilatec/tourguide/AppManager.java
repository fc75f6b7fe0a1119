/*
 * Keeps one process-wide stack of live activities so code can finish the newest one, or every one
 * and then end the process; BaseActivity adds each of its activities on create and removes it on
 * destroy.
 */
package cn.prilatec.tourguide;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getInstance() {
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从堆栈中移除Activity（Activity销毁时调用）
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束最后压入堆栈的Activity，已在结束中的跳过
	 */
	public void killTopActivity() {
		// Pops entries until it finds one that is not already finishing and finishes that one.
		// Entries that are already finishing are dropped along the way. An empty stack does
		// nothing.
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
				return;
			}
		}
	}

	/**
	 * 结束所有Activity并退出应用程序
	 */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
