/*
 * Shows text in a short Toast; call it on a thread with a Looper, normally the main thread.
 */
package com.ixnofen.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast相关操作
 */
public class ToastUtils {

    /**
     * 显示短时间的Toast
     *
     * @param context
     * @param text
     */
    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
