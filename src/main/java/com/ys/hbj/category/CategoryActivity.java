/*
 * Shows a web page in a WebView and passes payment results and a user-info signal from in-app
 * broadcasts into that page's JavaScript. MyReceiver listens for three broadcast actions. It turns
 * each one into a Message with code 5, 4 or 3 and sends it to mHandler. mHandler posts a Runnable
 * to the WebView that calls the matching page function through evaluateJavascript. findView reads
 * the user id from SPUtils and the coordinates and item tag from the launching Intent, then passes
 * them to webViewAll.initWebView. The back key walks the WebView history and closes the activity
 * when there is no earlier page or when the entry page is reached.
 */
package com.ys.hbj.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.ys.hbj.Base_Activity;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.view.webViewAll;

import java.util.Map;

public class CategoryActivity extends Base_Activity {

    private WebView webView;
    /**
     * location holds the coordinates as longitude, a bar, then latitude (see findView).
     */
    private String userId, location; //经纬度
    private MyReceiver myReceiver;

    public CategoryActivity() {
        super(R.layout.activity_category, false);
    }

    @Override
    protected void getData() {
        // One receiver instance is registered for all three actions, so the single
        // unregisterReceiver call in onDestroy removes every registration at once.
        myReceiver = new MyReceiver();
        IntentFilter alipayInfoIntentFilter = new IntentFilter("com.hbj.alipay.payinfo");
        IntentFilter wechatPaySuccessIntentFilter = new IntentFilter("com.hbj.wechatpay.success");
        // RECEIVER_NOT_EXPORTED stops other apps from delivering these actions, so the broadcasts
        // are expected to come from inside this app.
        ContextCompat.registerReceiver(this, myReceiver, alipayInfoIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, wechatPaySuccessIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter getUserIdFilter = new IntentFilter("com.hbj.send.userinfo");
        ContextCompat.registerReceiver(this, myReceiver, getUserIdFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void findView() {
        webView = (WebView) findViewById(R.id.web_view);
        // Falls back to an empty string when no user id is stored.
        userId = (String) SPUtils.get(this, "userId", "");
        String latitude = (String) getIntent().getSerializableExtra("latitude");
        String longitude = (String) getIntent().getSerializableExtra("longitude");
        // A missing extra comes back as null and is concatenated as text. For example, longitude
        // "116.4" and latitude "39.9" give "116.4|39.9", while no extras give "null|null".
        location = longitude + "|" + latitude;
        String itemTag = (String) getIntent().getSerializableExtra("itemTag");
        // The WebView is configured and loaded here, and the Runnables that mHandler posts all use
        // this webView field.
        webViewAll.initWebView(this, webView, "http://admin.shop.example/hamburger/index?url=Category", userId, location, itemTag);
    }

    @Override
    public void onSuccess(Map<String, Object> map, String Message) {

    }

    @Override
    public void onCancel(String Message) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where getData never ran.
        if (myReceiver != null)
            unregisterReceiver(myReceiver);
    }

    /**
     * This Handler is created on the main thread while the activity is constructed, so it uses the
     * main looper and handleMessage runs on the UI thread. Its codes come from MyReceiver: 4 for
     * the wechatpay success action, 5 for the alipay payinfo action and 3 for the userinfo action.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: {
                    final String info = msg.obj.toString();
                    webView.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            // info is inserted unquoted, so it must already be a JavaScript
                            // expression such as JSON text. For example, {"status":1} yields
                            // receivePayResult({"status":1}).
                            String javascript = "receivePayResult(" + info + ")";
                            webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String data) {
                                    // Logs only when the page returned a non-empty result string.
                                    if (!TextUtils.isEmpty(data)) {
                                        Log.e("返回微信支付结果给H5：category", "成功！");
                                    }
                                }
                            });
                        }
                    });
                    break;
                }
                case 5: {
                    final String info = msg.obj.toString();
                    webView.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            // Uses the same unquoted insertion as case 4, but calls
                            // receiveAliPayResult with the payinfo result.
                            String javascript = "receiveAliPayResult(" + info + ")";
                            webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String data) {
                                    if (!TextUtils.isEmpty(data)) {
                                        Log.e("返回支付宝信息给H5：category", "成功！");
                                    }
                                }
                            });
                        }
                    });
                    break;
                }
                case 3: {
                    final String userid = msg.obj.toString();
                    webView.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            // The user id only goes to the log; the page function is called with
                            // no arguments.
                            String javascript = "OpreaCookie ()";
                            webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String data) {
                                    if (!TextUtils.isEmpty(data)) {
                                        Log.e("返回用户信息结果给H5：", "成功！" + "userid=>" + userid);
                                    }
                                }
                            });
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles the back key against the WebView history instead of closing the activity straight
     * away. Every other key, and the back key's up action, go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                Log.e("WebViewManger", "onKeyDown webView.copyBackForwardList().getSize()=>" + webView.copyBackForwardList().getSize());
                // A history of one entry has nothing earlier to show, so the activity closes.
                if (webView.copyBackForwardList().getSize() <= 1) {
                    finish();
                } else {
                    // When both webViewAll.startUrl and the current page's original URL contain
                    // "index?", the user is on the entry page. startUrl is cleared so this check
                    // does not fire again, and the activity finishes. goBack below still runs in
                    // both cases.
                    if (webViewAll.startUrl != null && webViewAll.startUrl.contains("index?") && webView.copyBackForwardList().getCurrentItem().getOriginalUrl().contains("index?")) {
                        Log.e("WebViewManger", "onKeyDown startUrl=>" + webViewAll.startUrl + " webView.copyBackForwardList().getCurrentItem().getOriginalUrl()=>" + webView.copyBackForwardList().getCurrentItem().getOriginalUrl());
                        webViewAll.startUrl = null;
                        finish();
                    }
                    webView.goBack();
                }
            } else {
                finish();
            }
            // Returning true consumes the back press, so the default handling does not also finish
            // the activity.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reads each broadcast's payload and forwards it to mHandler as a Message with the code that
     * mHandler switches on. Actions other than the three listed are ignored.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.hbj.alipay.payinfo".equals(intent.getAction())) {
                String infoMsg = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "支付宝支付成功返回", "" + infoMsg);
                Message msg = new Message();
                msg.what = 5;
                msg.obj = infoMsg;
                // Work is handed to mHandler so that the WebView is only touched from a Runnable
                // posted to it.
                mHandler.sendMessage(msg);
            } else if ("com.hbj.wechatpay.success".equals(intent.getAction())) {
                String infoMsg = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "微信支付成功返回", "" + infoMsg);
                Message msg = new Message();
                msg.what = 4;
                msg.obj = infoMsg;
                mHandler.sendMessage(msg);
            } else if ("com.hbj.send.userinfo".equals(intent.getAction())) {
                // The user id is read from SPUtils rather than from the broadcast, so the sender
                // must store it before sending.
                String userid = (String) SPUtils.get(context, "userId", "");
                Log.e("HBJ", "存入用户信息 userid=>" + userid);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = userid;
                mHandler.sendMessage(msg);
            }
        }

    }
}
