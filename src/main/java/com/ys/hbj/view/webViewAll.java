package com.ys.hbj.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ys.hbj.Log.Log;
import com.ys.hbj.MyApplication;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.loginregister.LoginActivity;
import com.ys.hbj.obj.objWeixinPay;
import com.ys.hbj.pay.PayDemoActivity;
import com.ys.hbj.utils.FileAES;

import java.io.File;

import y.com.mylibrary.utils.ActivityUtils;

/**
 * 没有自己 JS 接口的 H5 页面共用的 WebView 初始化与 JS 接口（接口名 injs，与 OrderActivity 相同）。
 * 支付结果、绑定结果、上传图片结果由各页面自己的广播接收器回传给 H5。
 */
public class webViewAll {

    /** 首次加载的地址，页面返回键据此判断是否回到了入口页 */
    public static String startUrl;
    /** 拍照输出的图片地址（相机请求码 2 返回后由页面取用） */
    private static Uri image_uri;
    /** 上传图片时 H5 传来的标识 id，上传成功后随路径回传给 receiveFile */
    private static String biaoshiId;

    public static void initWebView(Context ctx, WebView webView, String url, String userId, String location, String itemTag) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new InJavaScript(ctx, userId, location, itemTag), "injs");
        startUrl = url;
        webView.loadUrl(url);
        Log.e("HBJ initWebView：", "startUrl=>" + startUrl);
    }

    public static Uri getImage_uri() {
        return image_uri;
    }

    public static String getbiaoshiId() {
        return biaoshiId;
    }

    /**
     * H5 调用的方法。JS 接口运行在 JavaBridge 线程，界面相关的操作转到主线程执行。
     */
    static class InJavaScript {
        private final Context ctx;
        private final String userId, location, itemTag;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        InJavaScript(Context ctx, String userId, String location, String itemTag) {
            this.ctx = ctx;
            this.userId = userId;
            this.location = location;
            this.itemTag = itemTag;
        }

        /* 回调userid */
        @android.webkit.JavascriptInterface
        public String getUserid(String userid) {
            Log.e("HBJ H5返回userid：", userid);
            return userId;
        }

        /* 经纬度 "经度|纬度" */
        @android.webkit.JavascriptInterface
        public String getClientAddr(String addr) {
            Log.e("HBJ H5经纬度：", addr);
            return location;
        }

        /* 重新登录，登录后回到 itemTag 对应的页面 */
        @android.webkit.JavascriptInterface
        public String reLogin(String data) {
            Log.e("HBJ H5返回数据：", "reLogin =>" + data);
            mainHandler.post(() -> ActivityUtils.startActivity(ctx, LoginActivity.class, "" + itemTag));
            return "" + data;
        }

        /* 关闭当前页面 */
        @android.webkit.JavascriptInterface
        public String BackToAndroid(String finish) {
            Log.e("HBJ H5返回Android：", finish);
            mainHandler.post(() -> ((Activity) ctx).finish());
            return "";
        }

        /* 调起支付：wechat 的 result 为 FileAES 加密的支付参数，alipay 的 result 为订单串 */
        @android.webkit.JavascriptInterface
        public String PayDeskForAndroid(String type, String result) {
            Log.e("HBJ 支付功能：", type + " " + result);
            if ("wechat".equals(type)) {
                String appKey = FileAES.getMiKey((String) SPUtils.get(ctx, "userId", ""));
                String s = FileAES.decrypt(result + "", appKey);
                final objWeixinPay pay = new Gson().fromJson(s, objWeixinPay.class);
                mainHandler.post(() -> {
                    IWXAPI api = WXAPIFactory.createWXAPI(ctx, "YOUR_WECHAT_APP_ID", true);
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    PayReq payReq = new PayReq();
                    payReq.appId = "YOUR_WECHAT_APP_ID";
                    payReq.partnerId = pay.getPartnerid();
                    payReq.prepayId = pay.getPrepayid();
                    payReq.packageValue = "Sign=WXPay";
                    payReq.nonceStr = pay.getNoncestr();
                    payReq.timeStamp = pay.getTimestamp();
                    payReq.sign = pay.getSign();
                    api.sendReq(payReq);
                });
            } else if ("alipay".equals(type)) {
                mainHandler.post(() -> {
                    Intent intent = new Intent(ctx, PayDemoActivity.class);
                    intent.putExtra("data", "ailipay");
                    intent.putExtra("result", result);
                    ctx.startActivity(intent);
                });
            }
            return "";
        }

        /* 个人中心拍照：type 为 personinfo 时上传头像，否则为通用图片；id 为页面标识 */
        @android.webkit.JavascriptInterface
        public String openCamera(String type, String id) {
            Log.e("HBJ H5拍照：", type + " id=" + id);
            picType(type, id);
            mainHandler.post(() -> {
                File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                image_uri = Uri.fromFile(new File(dir, "photo_" + System.currentTimeMillis() + ".jpg"));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
                ((Activity) ctx).startActivityForResult(intent, 2);
            });
            return "";
        }

        /* 个人中心从相册选图 */
        @android.webkit.JavascriptInterface
        public String openAlbum(String type, String id) {
            Log.e("HBJ H5相册：", type + " id=" + id);
            picType(type, id);
            mainHandler.post(() -> {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((Activity) ctx).startActivityForResult(intent, 1);
            });
            return "";
        }

        /* 告诉页面本次图片的用途，并记住标识 id */
        private void picType(String type, String id) {
            biaoshiId = id;
            Intent intent = new Intent("com.hbj.userpic");
            intent.putExtra("type", type);
            ctx.sendBroadcast(intent);
        }

        /* 个人中心绑定微信（state 不是登录页的 state），结果由 com.hbj.weixin.login_info 广播返回 */
        @android.webkit.JavascriptInterface
        public String bindWechat(String data) {
            Log.e("HBJ H5绑定微信：", data);
            mainHandler.post(() -> {
                if (!MyApplication.mWxApi.isWXAppInstalled()) {
                    Tool.Toast(ctx, "" + ctx.getString(R.string.app_uninstall_wx_app));
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "bind";
                MyApplication.mWxApi.sendReq(req);
            });
            return "";
        }

        /* 个人中心绑定支付宝（data 不是 login/ailipay），结果由 com.hbj.alipay.login_info 广播返回 */
        @android.webkit.JavascriptInterface
        public String bindAlipay(String data) {
            Log.e("HBJ H5绑定支付宝：", data);
            mainHandler.post(() -> {
                Intent intent = new Intent(ctx, PayDemoActivity.class);
                intent.putExtra("data", "bind");
                ctx.startActivity(intent);
            });
            return "";
        }
    }
}
