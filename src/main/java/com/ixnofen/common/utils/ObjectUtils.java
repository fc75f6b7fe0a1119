package com.ixnofen.common.utils;

/**
 * Object相关操作
 */
public class ObjectUtils {

    /**
     * 比较两个对象是否相等，两个都为null时也相等
     *
     * @param actual
     * @param expected
     * @return
     */
    public static boolean isEquals(Object actual, Object expected) {
        // The identity check also covers both being null; equals is called only on a non-null
        // actual.
        return actual == expected || (actual != null && actual.equals(expected));
    }
}
