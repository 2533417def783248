/*
 * Lenient number parsing that returns -1 instead of throwing when the input is null or not
 * parseable.
 */
package com.solsabex.framework.utils;

public class MathUtils {

    /**
     * 将字符串转换为float, 如果出错则返回-1
     */
    public static float parseFloat(String src) {
        float result = -1;
        try {
            result = Float.valueOf(src);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 将字符串转换为int, 如果出错则返回-1
     */
    public static int parseInt(String src) {
        int result = -1;
        try {
            result = Integer.valueOf(src);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 将字符串转换为long, 如果出错则返回-1
     */
    public static long parseLong(String src) {
        long result = -1;
        try {
            result = Long.valueOf(src);
        } catch (Exception e) {
        }
        return result;
    }
}
