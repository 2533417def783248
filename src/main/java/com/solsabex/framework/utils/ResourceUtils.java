package com.solsabex.framework.utils;

import android.content.Context;

/**
 * 资源帮助类
 */
public class ResourceUtils {

    /**
     * 获取id
     *
     * @param context 上下文
     * @param idStr   字符串id
     * @return 返回资源整形id
     */
    public static int getIdResource(Context context, String idStr) {
        // Looks the name up in this app's package. getIdentifier returns 0 when no such id exists.
        return context.getResources().getIdentifier(idStr, "id", context.getPackageName());
    }

    /**
     * 获取系统(android包)中的dimen值
     *
     * @param context 上下文
     * @param dimen   dimen名称
     * @return 返回dimen数据，如没有，则返回0
     */
    public static int getDimenPixelSize(Context context, String dimen) {
        // Looks only in the platform "android" package, so names defined by this app are not
        // found.
        int resourceId = context.getResources().getIdentifier(dimen, "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 获取layout id
     *
     * @param context 上下文
     * @param idStr   整形id字符串
     * @return 返回整形id
     */
    public static int getLayoutResource(Context context, String idStr) {
        // Returns 0 when the layout name is not found.
        return context.getResources().getIdentifier(idStr, "layout", context.getPackageName());
    }
}
