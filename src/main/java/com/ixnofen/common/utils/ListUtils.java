/*
 * Treats null and a zero-size list the same way, so callers need no separate null check.
 */
package com.ixnofen.common.utils;

import java.util.List;

/**
 * List相关操作
 */
public class ListUtils {

    /**
     * 判断List是否为空（null或size为0）
     *
     * @param list
     * @return
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }
}
