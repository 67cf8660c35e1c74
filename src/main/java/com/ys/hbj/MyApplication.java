/*
 * Application class that applies the saved locale to the base context, starts the map SDK and
 * location client, and registers the WeChat API. It also exposes the application, its context and
 * the API through static fields that are set in onCreate.
 */
package com.ys.hbj;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ys.hbj.thirdLibrary.map.MapManager;
import com.ys.hbj.utils.LocalManageUtil;

public class MyApplication extends Application{

    public static MyApplication myApplication;
    public static Context mContext;
    public static IWXAPI mWxApi;

    @Override
    public void onCreate() {
        super.onCreate();

        myApplication = this;
        init();
        registToWX();
        // Assigned only after init and registToWX, so getContext returns null until onCreate
        // reaches this line.
        mContext = this;

    }

    /**
     * 获取全局 Context
     *
     * @return applicationContext
     */
    public static Context getContext() {
        return mContext;
    }
    /**
     * 获取全局 Application
     *
     * @return application
     */
    public static synchronized MyApplication getIntance() {
        return myApplication;
    }

    private void init() {
        SDKInitializer.initialize(getApplicationContext());
        MapManager.getInstance().initClient(this);
    }

    public void registToWX() {
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        mWxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate. It records the system language and then attaches a locale-adjusted
        // context.
        LocalManageUtil.saveSystemCurrentLanguage(newBase);
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale handling after a configuration change.
        LocalManageUtil.onConfigurationChanged(getApplicationContext());

    }

}
