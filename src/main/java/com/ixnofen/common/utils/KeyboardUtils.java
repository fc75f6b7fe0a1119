/*
 * Passes a delayed keyboard request on to CommonTools and stops typing into an EditText.
 */
package com.ixnofen.common.utils;

import android.content.Context;
import android.widget.EditText;

import cn.prilatec.tourguide.utils.CommonTools;

/**
 * 软键盘相关操作
 */
public class KeyboardUtils {

    /**
     * 延时弹出软键盘（与CommonTools.ShowSoftKeyboard相同）
     *
     * @param context
     * @param editText
     * @param delay    毫秒
     */
    public static void ShowSoftKeyboard(Context context, EditText editText, int delay) {
        CommonTools.ShowSoftKeyboard(context, editText, delay);
    }

    /**
     * 拦截输入：编辑框不再接受用户输入，代码中的setText仍然有效
     *
     * @param editText
     */
    public static void InterceptedInputWithEditText(EditText editText) {
        // With no KeyListener, keys and the soft keyboard no longer change the text, but setText
        // from code still works.
        editText.setKeyListener(null);
    }
}
