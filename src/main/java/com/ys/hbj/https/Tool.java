/*
 * Static helpers for toasts, value conversion of parsed JSON, input checks, and a list of open
 * pages. The page list is shared across threads and guarded by its own lock; pages add and remove
 * themselves, and finishAllActivity empties it. Toast and finishAllActivity hop to the main thread
 * when called elsewhere.
 */
package com.ys.hbj.https;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 常用工具：提示、取值、校验，以及页面栈
 */
public class Tool {

    /** 手机号：1 开头，第二位 3-9，共 11 位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 密码：6-16 位字母或数字 */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    /** 打开着的页面（Base_Activity、Base_ACActivity 创建时登记、销毁时移除） */
    private static final List<Activity> activities = new ArrayList<>();

    private Tool() {
    }

    /**
     * 可在任意线程调用：接口回调在网络线程（如登录页的 Jump），提示交给主线程
     */
    public static void Toast(final Context context, final String msg) {
        // Off the main thread, the call re-posts itself; the re-run is on the main thread and so
        // takes the direct path below.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast(context, msg);
                }
            });
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String msg) {
        // Unlike Toast, this shows directly, so it belongs on the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 取整数的文字：Gson 解析出的数字（Double 12.0）为 "12"，字符串原样返回，null 为 ""
     */
    public static String getLongValue(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Number) {
            // longValue truncates, e.g. Double 12.9 gives "12".
            return String.valueOf(((Number) value).longValue());
        }
        return value.toString();
    }

    /**
     * 同 getLongValue，另把数字形式的字符串（"12.0"）也化为整数文字（"12"）；null 或空为 "0"
     */
    public static String getLongValueReMake(Object value) {
        // Whitespace-only text counts as empty, e.g. "  " gives "0".
        if (value == null || "".equals(value.toString().trim())) {
            return "0";
        }
        if (value instanceof Number) {
            return String.valueOf(((Number) value).longValue());
        }
        String str = value.toString().trim();
        try {
            // The double is truncated toward zero, e.g. "12.7" gives "12" and "-3.9" gives "-3".
            return String.valueOf((long) Double.parseDouble(str));
        } catch (NumberFormatException e) {
            // Text that is not a number, e.g. "abc", comes back trimmed but otherwise unchanged.
            return str;
        }
    }

    /**
     * 取字符串，null 为 ""
     */
    public static String getStringValue(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean isMobileNO(String mobile) {
        // "12345678901" fails because the second digit is 2; null returns false instead of
        // throwing.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean checkPassword(String password) {
        // Only ASCII letters and digits count, so "abc_123" fails on the underscore and "abc12" on
        // its length of five.
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * 让输入框获得焦点，光标放到末尾
     */
    public static void setEditTextFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Selecting at the text length places the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }

    /**
     * 现在是上午还是下午：0 上午（Calendar.AM），1 下午（Calendar.PM）
     */
    public static int AM_PM() {
        // Uses the device's default time zone.
        return Calendar.getInstance().get(Calendar.AM_PM);
    }

    public static void addActivity(Activity activity) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * 关闭所有打开着的页面（可在任意线程调用，如网页的 JS 接口里）
     */
    public static void finishAllActivity() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finishAllActivity();
                }
            });
            return;
        }
        // The list is copied and cleared under the lock, then finish() runs outside it; later
        // removeActivity calls from onDestroy find nothing to remove.
        List<Activity> list;
        synchronized (activities) {
            list = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : list) {
            // Pages already finishing are skipped so finish() is called at most once here.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
