/*
 * Same-named entry point that delegates to APPUtil.
 */
package com.ys.hbj.https;

import android.content.Context;

/**
 * 应用工具（网络判断同 APPUtil）
 */
public class AppUtils {

    private AppUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        return APPUtil.isNetworkConnected(context);
    }
}
