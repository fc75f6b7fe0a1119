// Stand-in for xUtils 2 in this project (no registry serves xUtils): only what the app calls.
package com.lidroid.xutils.util;

import android.util.Log;

/** Writes to android.util.Log under one tag. */
public class LogUtils {
	/**
	 * Fixed tag, unlike xUtils, which builds it from the caller.
	 */
	private static final String TAG = "TourGuide";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String msg, Throwable tr) {
		Log.i(TAG, msg, tr);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
