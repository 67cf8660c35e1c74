package com.ys.hbj.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 应用语言：0 跟随系统，1 简体中文，2 繁體中文，3 English。选择与系统语言都存在 SharedPreferences。
 */
public class LocalManageUtil {

    private static final String PREFS = "language_setting";
    private static final String KEY_SELECT = "select_language";
    private static final String KEY_SYSTEM = "system_language";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /* 记下系统当前语言（不受本应用设置的语言影响） */
    public static void saveSystemCurrentLanguage(Context context) {
        Locale system = Resources.getSystem().getConfiguration().getLocales().get(0);
        prefs(context).edit().putString(KEY_SYSTEM, system.toLanguageTag()).apply();
    }

    private static Locale getSystemLocale(Context context) {
        return Locale.forLanguageTag(prefs(context).getString(KEY_SYSTEM, Locale.getDefault().toLanguageTag()));
    }

    public static void saveSelectLanguage(Context context, int select) {
        prefs(context).edit().putInt(KEY_SELECT, select).apply();
        setApplicationLanguage(context);
    }

    /* 当前选择的语言名称，跟随系统时为系统语言的名称 */
    public static String getSelectLanguage(Context context) {
        switch (prefs(context).getInt(KEY_SELECT, 0)) {
            case 1:
                return "简体中文";
            case 2:
                return "繁體中文";
            case 3:
                return "English";
            default:
                Locale system = getSystemLocale(context);
                return system.getDisplayName(system);
        }
    }

    private static Locale getSetLanguageLocale(Context context) {
        switch (prefs(context).getInt(KEY_SELECT, 0)) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.TRADITIONAL_CHINESE;
            case 3:
                return Locale.ENGLISH;
            default:
                return getSystemLocale(context);
        }
    }

    /* 返回使用所选语言的 Context，供 attachBaseContext 使用 */
    public static Context setLocal(Context context) {
        Locale locale = getSetLanguageLocale(context);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(config);
    }

    /* 系统配置变化（如系统语言切换）后，记下新的系统语言并让应用资源继续使用所选语言 */
    public static void onConfigurationChanged(Context context) {
        saveSystemCurrentLanguage(context);
        setApplicationLanguage(context);
    }

    private static void setApplicationLanguage(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        Locale locale = getSetLanguageLocale(context);
        Locale.setDefault(locale);
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocales(new LocaleList(locale));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
