package com.ixnofen.common.utils;

import cn.prilatec.tourguide.utils.CommonTools;

/**
 * 字符串相关操作
 */
public class StringUtils {

    /**
     * 判断字符串是否为空（null或长度为0）
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // Whitespace is not trimmed, so " " is not empty.
        return str == null || str.length() == 0;
    }

    /**
     * 判断是否为手机号（与CommonTools.isMobileNO相同）
     *
     * @param phone
     * @return
     */
    public static boolean isPhone(String phone) {
        return CommonTools.isMobileNO(phone);
    }

    /**
     * 字符串转long，格式不对时抛出NumberFormatException
     *
     * @param str
     * @return
     */
    public static long toLong(String str) {
        // Null or non-numeric text throws NumberFormatException.
        return Long.parseLong(str);
    }
}
