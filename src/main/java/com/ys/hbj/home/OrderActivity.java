/*
 * Hosts the ordering web page in a WebView and bridges it to native features. The page calls
 * methods on the object exposed as injs, and native results go back by evaluating JavaScript
 * functions in the page. Bridge calls that need the UI thread, such as opening the map or starting
 * a payment, become Messages for mHandler with what codes 1 and 3. Payment results and user-info
 * updates arrive as app-local broadcasts, which MyReceiver turns into codes 5, 4 and 6, so the
 * handler can call receiveAliPayResult, receivePayResult or OpreaCookie. findView must read the
 * csmid extra before initWebView runs, because that extra picks the start URL.
 */
package com.ys.hbj.home;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ys.hbj.Base_Activity;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.discovery.DiscoveryMap;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.loginregister.LoginActivity;
import com.ys.hbj.obj.objWeixinPay;
import com.ys.hbj.pay.PayDemoActivity;
import com.ys.hbj.qrcode.qrCodeActivity;
import com.ys.hbj.utils.FileAES;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import y.com.mylibrary.utils.ActivityUtils;

public class OrderActivity extends Base_Activity {

    private WebView webView;
    /**
     * URL first loaded by initWebView. onKeyDown looks for "index?" in it, then sets it to null
     * after using it once to close the page.
     */
    private String startUrl;
    /**
     * PayType is written by PayDeskForAndroid on the bridge thread and read by mHandler case 3.
     * location holds "lng|lat" from the launch extras and is returned by getClientAddr. mCmid
     * picks the start URL.
     */
    private String PayType, location, mCmid = "", userId, mItemTag;
    private MyReceiver myReceiver;
    //微信注册参数
    private IWXAPI api;

    public OrderActivity() {
        super(R.layout.activity_order, false);
    }

    /**
     * Enables JavaScript, DOM storage and geolocation, and turns off caching from KitKat on.
     * Installs the navigation and error client, exposes the injs bridge and loads the start URL,
     * which needs mCmid to be set already.
     */
    public void initWebView(String location) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        settings.setGeolocationEnabled(true);// 打开H5定位
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A hit-test type other than UNKNOWN_TYPE means a touched element such as a link
                // started the navigation. That URL is loaded in this same WebView, and returning
                // true stops default handling. An unknown type is treated as a redirect, and
                // returning false lets the WebView follow it itself.
                if (view.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                    Log.e("WebViewManger", "没有进行重定向操作");
                    view.loadUrl(url);
                    return true;
                } else {
                    Log.e("WebViewManger", "进行了重定向操作");
                    return false;
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed host-name lookup swaps in the error view; other load errors keep
                // the default behaviour. The API 23 annotation is needed because
                // WebResourceError.getErrorCode exists only from that level.
                super.onReceivedError(view, request, error);
                //展示错误页面
                if (error != null && error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP) {
                    showErrorPage();
                }
            }
        });

        // Methods marked @JavascriptInterface on InJavaScript become callable from the page as
        // injs.<name>. The WebView runs them on its own background thread, not the UI thread.
        webView.addJavascriptInterface(new InJavaScript(), "injs");
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setSaveFormData(false);
        settings.setLoadsImagesAutomatically(true); // 开启自动加载图片
        settings.setSupportZoom(false); // 不支持缩放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // With a csmid extra, the URL carries it plus csurl=orderdrink; otherwise the plain
        // OrderDrink entry loads. Both forms contain "index?", which onKeyDown relies on.
        if (!Tool.isEmpty(mCmid)) {
            startUrl = "http://admin.shop.example/hamburger/index?csmid=" + mCmid + "&csurl=orderdrink";
            webView.loadUrl(startUrl);
        } else {
            startUrl = "http://admin.shop.example/hamburger/index?url=OrderDrink";
            webView.loadUrl("http://admin.shop.example/hamburger/index?url=OrderDrink");
        }
        Log.e("HBJ initWebView：", "startUrl=>" + startUrl);
    }

    // 显示自定义错误页面
    private void showErrorPage() {
        // The cast assumes the WebView's parent is a LinearLayout and fails with any other parent
        // type.
        LinearLayout webParentView = (LinearLayout) webView.getParent();
        View errorView = View.inflate(this, R.layout.webview_error_layout, null);
        errorView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderActivity.this != null) {
                    finish();
                }
            }
        });
        // Removes children from the front until one remains, so only the last child is kept. An
        // error view added by an earlier call sits at index 0 and gets removed, so error views
        // never stack. Example: [header, webView] becomes [webView], then [errorView, webView].
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        // The view is added at index 0 with MATCH_PARENT in both directions, so it fills the
        // parent ahead of the kept child.
        webParentView.addView(errorView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds a share chooser limited to a few apps. Every activity that accepts a text/plain
     * ACTION_SEND is listed, but only those whose class name matches a case get an explicit
     * intent. If nothing is installed or nothing matches, the method returns without showing
     * anything.
     */
    private void sharedWebView(String url, String id) {
        final List<Intent> targetIntents = new ArrayList<Intent>();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.isEmpty()) {
            return;
        }
        for (ResolveInfo info : activities) {
            final ActivityInfo activityInfo = info.activityInfo;
            // Matching uses the exact activity class name, so a share activity with any other name
            // is skipped.
            switch (activityInfo.name) {
                //微信
                case "com.tencent.mm.ui.tools.ShareImgUI":
                    addShareIntent(targetIntents, activityInfo, url, id);
                    break;
                //微博
                case "com.sina.weibo.weiyou.share.WeiyouShareDispatcher":
                    addShareIntent(targetIntents, activityInfo, url, id);
                    break;
                //QQ
                case "com.tencent.mobileqq.activity.JumpActivity":
                    addShareIntent(targetIntents, activityInfo, url, id);
                default:
                    break;
            }
        }
        if (targetIntents.size() == 0) {
            return;
        }
        // 弹出自定义的分享列表
        Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "" + getString(R.string.select_shared_method));
        if (chooserIntent == null) {
            return;
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));

        try {
            // If no activity can handle the chooser, a short toast is shown instead of the
            // exception escaping.
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "" + getString(R.string.select_shared_no_view), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * setClassName makes the intent explicit, so it opens exactly the resolved activity. The
     * shared text is the localized title string followed by the URL.
     */
    private void addShareIntent(List<Intent> targetIntents, ActivityInfo activityInfo, String url, String id) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.select_shared_title_link) + url);
        intent.setPackage(activityInfo.packageName);
        intent.setClassName(activityInfo.packageName, activityInfo.name);
        targetIntents.add(intent);
    }

    @Override
    protected void getData() {
        // One receiver instance is registered for three actions, each as not exported, so
        // broadcasts from other apps cannot reach it.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("com.hbj.alipay.payinfo");
        IntentFilter intentFilterResult = new IntentFilter("com.hbj.wechatpay.success");
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, myReceiver, intentFilterResult, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilterUserInfo = new IntentFilter("com.hbj.send.userinfo");
        ContextCompat.registerReceiver(this, myReceiver, intentFilterUserInfo, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void findView() {
        webView = findViewById(R.id.web_view);
        // Read from SPUtils preferences; the value is an empty string when no userId has been
        // stored.
        userId = (String) SPUtils.get(this, "userId", "");
        //定位
        String lat = (String) getIntent().getSerializableExtra("lat");
        String lng = (String) getIntent().getSerializableExtra("lon");
        // Longitude comes first, then latitude, joined by "|". A missing extra becomes the text
        // "null" in its place, e.g. "null|null" when neither extra is passed.
        location = lng + "|" + lat;
        // Must be read before initWebView, which uses mCmid to choose the start URL. itemTag is
        // only needed later by reLogin, so reading it afterwards is enough.
        mCmid = (String) getIntent().getSerializableExtra("csmid");
        initWebView(location);
        mItemTag = (String) getIntent().getSerializableExtra("itemTag");

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field stays null until getData creates the receiver. One unregisterReceiver call
        // removes it from all three of its filter registrations.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    /**
     * 接收支付结果与用户信息广播
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action maps to a handler code: the alipay payinfo action to 5, the wechat
            // success action to 4, userinfo to 6. The result extra is cast to String, so a value
            // of another type would throw ClassCastException.
            if ("com.hbj.alipay.payinfo".equals(intent.getAction())) {
                String result = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "支付宝支付成功返回", result + "");
                Message stopmessage = new Message();
                stopmessage.what = 5;
                stopmessage.obj = result;
                mHandler.sendMessage(stopmessage);
            } else if ("com.hbj.wechatpay.success".equals(intent.getAction())) {
                String result = (String) intent.getSerializableExtra("result");
                Log.e("HBJ", "微信支付成功返回", result + "");
                Message stopmessage = new Message();
                stopmessage.what = 4;
                stopmessage.obj = result;
                mHandler.sendMessage(stopmessage);
            } else if ("com.hbj.send.userinfo".equals(intent.getAction())) {
                Log.e("HBJ", "通知js更新页面");
                Message stopmessage = new Message();
                stopmessage.what = 6;
                mHandler.sendMessage(stopmessage);
            }
        }
    }

    class InJavaScript {
        /*
         * 重新登录
         * */
        @android.webkit.JavascriptInterface
        public String reLogin(String data) {
            // Opens LoginActivity through ActivityUtils with the launch itemTag as text, which is
            // "null" when that extra was absent, and echoes the page's data back.
            Log.e("HBJ H5返回数据：", "reLogin =>" + data);
            ActivityUtils.startActivity(OrderActivity.this, LoginActivity.class, "" + mItemTag);
            return "" + data;
        }

        /*
         * 初始化JS
         * */
        @android.webkit.JavascriptInterface
        public String initDataJavaScript(String data) {
            Log.e("HBJ H5返回数据：", data);
            return "汉堡机H5调试";
        }

        /*
         * 回调userid
         * */
        @android.webkit.JavascriptInterface
        public String getUserid(String userid) {
            // Ignores the page's argument and returns the userId stored in preferences, or an
            // empty string if none is stored.
            Log.e("HBJ H5返回userid：", userid);
            return (String) SPUtils.get(OrderActivity.this, "userId", "");
        }

        /*
         * 用户登录
         * */
        @android.webkit.JavascriptInterface
        public String userLogin(String token) {
            Log.e("HBJ H5返回数据：", token);
            return "处理跳转";
        }

        /*
         * 经纬度,查看取餐地址
         * */
        @android.webkit.JavascriptInterface
        public String getClientAddr(String location) {
            Log.e("HBJ H5经纬度,查看取餐地址：", location);
            // Returns the activity's "lng|lat" field. The parameter of the same name shadows it,
            // so OrderActivity.this is needed to reach the field.
            return OrderActivity.this.location;
        }

        /**
         * 跳转无人店
         */
        @android.webkit.JavascriptInterface
        public String ChooseShop(String num) {
            Log.e("HBJ H5跳转无人店：", num);
            return "";
        }

        /*
         * 跳转地图
         * */
        @android.webkit.JavascriptInterface
        public String openMap(String address) {
            Log.e("HBJ H5跳转地图：", address);
            // Bridge methods run off the UI thread, so starting the map screen is sent as message
            // 1 to mHandler instead of being done here.
            Message stopmessage = new Message();
            stopmessage.what = 1;
            stopmessage.obj = address;
            mHandler.sendMessage(stopmessage);
            return "";
        }

        /*
         * 退出登录
         * */
        @android.webkit.JavascriptInterface
        public String LogOut(String logout) {
            // Clears the stored userId only when one is set, then closes all activities through
            // Tool.finishAllActivity.
            Log.e("HBJ H5退出登录：", logout);
            //清除保存的用户id
            if (!TextUtils.isEmpty((String) SPUtils.get(OrderActivity.this, "userId", ""))) {
                SPUtils.put(OrderActivity.this, "userId", "");
            }
            Tool.finishAllActivity();
            return "";
        }

        /**
         * 接收到Android事件返回
         *
         * @param finish
         * @return
         */
        @android.webkit.JavascriptInterface
        public String BackToAndroid(String finish) {
            Log.e("HBJ H5返回ndroid：", finish);
            OrderActivity.this.finish();
            return "";
        }

        /**
         * 查看用户评论
         *
         * @param url
         * @return
         */
        @android.webkit.JavascriptInterface
        public String openFile(String url) {
            Log.e("用户评论：", url);
            return "";
        }

        /**
         * 调起支付
         */
        @android.webkit.JavascriptInterface
        public String PayDeskForAndroid(String type, String result) {
            Log.e("HBJ 支付功能：", result);
            // PayType is stored before the message is sent, so mHandler case 3 knows how to read
            // msg.obj: a parsed objWeixinPay for "wechat", the raw result string for "alipay". Any
            // other type sends no message. A null type throws NullPointerException at equals.
            PayType = type;
            if (type.equals("wechat")) {
                // The key comes from FileAES.getMiKey applied to the stored userId. The decrypted
                // text is parsed by Gson into objWeixinPay before it is handed to the handler.
                String appKey = FileAES.getMiKey((String) SPUtils.get(OrderActivity.this, "userId", ""));
                String s = FileAES.decrypt(result + "", appKey);
                objWeixinPay pay = new Gson().fromJson(s, objWeixinPay.class);
                Message stopmessage = new Message();
                stopmessage.what = 3;
                stopmessage.obj = pay;
                mHandler.sendMessage(stopmessage);
            } else if (type.equals("alipay")) {
                Message stopmessage = new Message();
                stopmessage.what = 3;
                stopmessage.obj = result;
                mHandler.sendMessage(stopmessage);
            }
            return "";
        }

        /**
         * 商品详情的分享事件
         */
        @android.webkit.JavascriptInterface
        public String shareOnline(String dopurl, String goodsid) {
            Log.e("商品详情的分享事件：", dopurl + "" + "  分享id=" + goodsid);
            // The page sends a path relative to the hamburger base URL, and the joined absolute
            // URL is what gets shared.
            String URL = "http://admin.shop.example/hamburger/";
            sharedWebView(URL + dopurl, goodsid);
            return "";
        }

    }

    /**
     * Created as a field, so the Handler binds to the looper of the thread that builds the
     * activity, which is the main thread. Bridge and receiver code can therefore hand UI work over
     * by sending Messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                //地图
                case 1:
                    // msg.obj holds the address text from openMap and is passed to DiscoveryMap as
                    // the "url" extra.
                    Intent intent = new Intent(OrderActivity.this, DiscoveryMap.class);
                    intent.putExtra("url", msg.obj.toString());
                    startActivity(intent);
                    break;
                //支付
                case 3:
                    // Reads PayType as set by the latest PayDeskForAndroid call. msg.obj is cast
                    // to objWeixinPay only in the wechat branch, matching what that call sent.
                    if (PayType.equals("wechat")) {
                        Log.e("HBJ 支付功能：", "调起微信");
                        // A new API instance is created and registered with the app id on every
                        // payment. The PayReq is then filled from the decrypted order fields and
                        // sent.
                        IWXAPI api = WXAPIFactory.createWXAPI(OrderActivity.this, "YOUR_WECHAT_APP_ID", true);
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        objWeixinPay objWeixinPay = (objWeixinPay) msg.obj;
                        PayReq payReq = new PayReq();
                        payReq.appId = "YOUR_WECHAT_APP_ID";// 微信开放平台审核通过的应用APPID
                        payReq.partnerId = objWeixinPay.getPartnerid();
                        payReq.prepayId = objWeixinPay.getPrepayid();
                        payReq.packageValue = "Sign=WXPay";
                        payReq.nonceStr = objWeixinPay.getNoncestr();
                        payReq.timeStamp = objWeixinPay.getTimestamp();
                        payReq.sign = objWeixinPay.getSign();
                        api.sendReq(payReq);

                    } else if (PayType.equals("alipay")) {
                        // The alipay order string goes unchanged to PayDemoActivity in the
                        // "result" extra, next to a fixed "data" extra.
                        Intent intentalipay = new Intent(OrderActivity.this, PayDemoActivity.class);
                        intentalipay.putExtra("data", "ailipay");
                        intentalipay.putExtra("result", msg.obj.toString());
                        startActivity(intentalipay);
                    }
                    break;
                //微信回调
                case 4:
                    // The result goes back to the page through webView.post, so evaluateJavascript
                    // runs on the WebView's thread. The KitKat annotation is there because
                    // evaluateJavascript needs API 19. The callback only logs when the page
                    // returns a non-empty value.
                    final String wechatResult = msg.obj.toString();
                    webView.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            // The result text goes through qrCodeActivity.toJsonLiteral before it
                            // becomes the argument of the page's receivePayResult function.
                            webView.evaluateJavascript("receivePayResult(" + qrCodeActivity.toJsonLiteral(wechatResult) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    //此处为 js 返回的结果
                                    if (!TextUtils.isEmpty(value)) {
                                        Log.e("返回微信支付结果给H5：", "成功！");

                                    }
                                }
                            });
                        }

                    });
                    break;
                //支付宝回调
                case 5:
                    // Same path as message 4, but the result is passed to the page's
                    // receiveAliPayResult.
                    final String alipayResult = msg.obj.toString();
                    webView.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            webView.evaluateJavascript("receiveAliPayResult(" + qrCodeActivity.toJsonLiteral(alipayResult) + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    //此处为 js 返回的结果
                                    if (!TextUtils.isEmpty(value)) {
                                        Log.e("返回支付宝信息给H5：", "成功！");

                                    }
                                }
                            });
                        }

                    });
                    break;
                //通知H5更新用户信息
                case 6:
                    // No payload here. The page's OpreaCookie function is called so it can refresh
                    // its user data after the userinfo broadcast.
                    webView.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            webView.evaluateJavascript("OpreaCookie ()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    //此处为 js 返回的结果
                                    if (!TextUtils.isEmpty(value)) {
                                        Log.e("返回用户信息结果给H5：", "成功！userid=>");

                                    }
                                }
                            });
                        }

                    });
                    break;
            }


        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of Back is handled and consumed by returning true; other keys
        // get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 返回上一页
            if (webView.canGoBack()) {
                // A history of one entry or fewer closes the screen directly.
                if (webView.copyBackForwardList().getSize() <= 1) {
                    finish();
                } else {
                    // When both the start URL and the current entry's original URL contain
                    // "index?", the activity is finished. startUrl is then nulled, so this check
                    // can pass at most once per screen. Example: started from index?url=OrderDrink
                    // and still on an index? page, Back finishes the activity.
                    if (startUrl != null && startUrl.contains("index?") && webView.copyBackForwardList().getCurrentItem().getOriginalUrl().contains("index?")) {
                        Log.e("WebViewManger", "onKeyDown startUrl=>" + startUrl + " webView.copyBackForwardList().getCurrentItem().getOriginalUrl()=>" + webView.copyBackForwardList().getCurrentItem().getOriginalUrl());
                        startUrl = null;
                        finish();
                    }
                    webView.goBack();

                }
            } else {
                // Without back history, Back closes this screen.
                OrderActivity.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(Map<String, Object> resultData, String url) {

    }

    @Override
    public void onCancel(String url) {

    }
}
