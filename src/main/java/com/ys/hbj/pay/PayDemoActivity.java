/*
 * Window-less activity that runs one Alipay SDK task, then reports the outcome through a broadcast
 * and closes itself. onCreate reads the "data" extra once into mData and picks the task; payV2 or
 * authV2 runs the blocking SDK call on a new thread, then switches to the UI thread to broadcast
 * and finish. mData stays shared between onCreate and the auth callback, which uses it to pick the
 * broadcast action. Every path ends in finish(), so the page never stays open.
 */
package com.ys.hbj.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.ys.hbj.Log.Log;

import java.util.Map;

/**
 * 支付宝登录、支付、绑定（无界面）
 * 意图参数 "data"：
 * "login"   登录页的支付宝登录，授权成功广播 com.hbj.alipay.login（openid = 支付宝 user_id）
 * "ailipay" 订单支付，"result" 为订单信息，支付结果广播 com.hbj.alipay.payinfo（result）
 * 其它      个人中心绑定支付宝，授权成功广播 com.hbj.alipay.login_info（result = 支付宝 user_id）
 */
public class PayDemoActivity extends Activity {

    private static final String TAG = "PayDemoActivity";

    /** 支付宝开放平台分配的 APPID / 签约账号 PID */
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    public static final String PID = "YOUR_ALIPAY_PID";

    /**
     * Status the auth result must carry for a broadcast to be sent.
     */
    private static final String RESULT_SUCCESS = "9000";

    private String mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which falls through to the binding branch.
        mData = getIntent().getStringExtra("data");
        if ("ailipay".equals(mData)) {
            // Only "ailipay" pays; every other value, null included, authorizes.
            payV2(getIntent().getStringExtra("result"));
        } else {
            authV2(buildAuthInfo());
        }
    }

    /**
     * 支付宝支付，SDK 要求在子线程调用
     */
    private void payV2(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayDemoActivity.this);
                // Blocks until the user finishes or leaves the Alipay flow; the second argument
                // allows the SDK's loading indicator.
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e(TAG, "payV2 =>" + result);
                // Broadcast and finish run back on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 整个结果以 JSON 交给 H5：receiveAliPayResult({...})
                        Intent intent = new Intent("com.hbj.alipay.payinfo");
                        // The whole result map is sent, failed or cancelled payments included.
                        intent.putExtra("result", new Gson().toJson(result));
                        sendBroadcast(intent);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * 支付宝授权（登录 / 绑定），SDK 要求在子线程调用
     */
    private void authV2(final String authInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(PayDemoActivity.this);
                // Blocks like payV2; result holds resultStatus and the raw "result" string.
                final Map<String, String> result = authTask.authV2(authInfo, true);
                Log.e(TAG, "authV2 =>" + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any other status, such as a cancel, sends no broadcast.
                        if (RESULT_SUCCESS.equals(result.get("resultStatus"))) {
                            String userId = getValue(result.get("result"), "user_id");
                            Intent intent;
                            // Login and binding use different actions and extra names, so each
                            // receiver sees only its own flow.
                            if ("login".equals(mData)) {
                                intent = new Intent("com.hbj.alipay.login");
                                intent.putExtra("openid", userId);
                            } else {
                                intent = new Intent("com.hbj.alipay.login_info");
                                intent.putExtra("result", userId);
                            }
                            sendBroadcast(intent);
                        }
                        // 取消或失败：直接关闭，留在原页面
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * 授权信息，参数见支付宝“APP支付宝登录”接口
     */
    private String buildAuthInfo() {
        // target_id uses the current time in milliseconds, giving each request its own value.
        return "apiname=com.alipay.account.auth"
                + "&app_id=" + APPID
                + "&app_name=mc"
                + "&auth_type=AUTHACCOUNT"
                + "&biz_type=openservice"
                + "&method=alipay.open.auth.sdk.code.get"
                + "&pid=" + PID
                + "&product_id=APP_FAST_LOGIN"
                + "&scope=kuaijie"
                + "&target_id=" + System.currentTimeMillis();
    }

    /**
     * 从授权结果 "success=true&result_code=200&auth_code=...&user_id=..." 中取值
     */
    private static String getValue(String result, String key) {
        if (result == null) {
            return "";
        }
        // Pairs are separated by "&"; matching on key + "=" keeps "user_id" from matching a key
        // like "xuser_id".
        for (String item : result.split("&")) {
            if (item.startsWith(key + "=")) {
                String value = item.substring(key.length() + 1);
                // Surrounding quotes are stripped, e.g. user_id="abc" gives abc; the length check
                // leaves a lone " unchanged.
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        // An absent key gives an empty string, never null.
        return "";
    }
}
