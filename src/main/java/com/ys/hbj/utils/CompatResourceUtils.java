package com.ys.hbj.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * 兼容各版本的资源读取。
 */
public class CompatResourceUtils {

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
