/*
 * Parses a date string with a SimpleDateFormat pattern into epoch milliseconds in the default time
 * zone.
 */
package com.ixnofen.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 时间相关操作
 */
public class TimeUtils {

    /**
     * 按指定格式把日期字符串转成毫秒数，解析失败返回0
     *
     * @param pattern 如"yyyy-MM-dd"
     * @param date
     * @return
     */
    public static long date2Millis(String pattern, String date) {
        try {
            // Text that does not parse gives 0. parse reads from the start and may stop early, so
            // "2020-01-02 extra" still parses with yyyy-MM-dd.
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
