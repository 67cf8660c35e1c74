/*
 * Static helpers that start an activity by class, either bare or with one String extra under the
 * key "data".
 */
package y.com.mylibrary.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转
 */
public class ActivityUtils {

    /**
     * The private constructor prevents instantiation; all members are static.
     */
    private ActivityUtils() {
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * 带一个字符串参数跳转，目标页面用 "data" 取出（如登录页据此决定登录后回到哪个页面）
     */
    public static void startActivity(Context context, Class<?> cls, String data) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }
}
