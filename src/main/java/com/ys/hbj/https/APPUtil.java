/*
 * Static network check built on ConnectivityManager.
 */
package com.ys.hbj.https;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 应用工具
 */
public class APPUtil {

    private APPUtil() {
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null when no network is active, which counts as disconnected.
        return info != null && info.isConnected();
    }
}
