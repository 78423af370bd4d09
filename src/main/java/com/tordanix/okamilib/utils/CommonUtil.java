package com.tordanix.okamilib.utils;

/**
 * <p>通用工具类
 */
public class CommonUtil {

    /**
     * Null and "" are empty; a string of spaces is not.
     */
    public static boolean isEmpty(String str) {
        // length is read only once str is known to be non-null.
        return str == null || str.length() == 0;
    }
}
