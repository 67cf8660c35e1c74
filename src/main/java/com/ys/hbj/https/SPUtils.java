/*
 * Typed key-value store in one private SharedPreferences file, where put picks the editor method
 * from the runtime type of the value and get picks the getter from the type of the default. A
 * value must be read back with a default of the same type it was stored as, or SharedPreferences
 * throws ClassCastException.
 */
package com.ys.hbj.https;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的键值（SharedPreferences），按值的类型存取
 */
public class SPUtils {

    private static final String FILE_NAME = "hbj_data";

    private SPUtils() {
    }

    /**
     * 保存：String、Integer、Boolean、Float、Long 按各自类型存，其它类型存为 toString()；
     * 存 null 即删除该键
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object == null || object instanceof String) {
            // The cast is safe for null, and putString with null removes the key.
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Other types such as Double are stored as text, e.g. 1.5 becomes "1.5", so read them
            // back with a String default.
            editor.putString(key, object.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 读取：按默认值的类型取，没有保存过时返回默认值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // String, null and any other default go here; a non-String default is turned into its
        // toString() text.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
