package com.ys.hbj.view;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.ys.hbj.Base_Activity;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;

import java.util.Map;

/**
 * 只显示一个网页的页面（优惠券、商品详情、轮播图链接、忘记密码、注册协议）共用：
 * 经 webViewAll 加载 url()，以本页面的类名为 itemTag；返回键先在网页历史中后退。
 */
public abstract class WebPageActivity extends Base_Activity {

    private WebView webView;
    private String userId;

    public WebPageActivity() {
        super(R.layout.activity_message, false);
    }

    /**
     * 网页地址
     */
    protected abstract String url();

    /**
     * 传给网页的位置（经度|纬度），默认没有
     */
    protected String location() {
        return "";
    }

    @Override
    protected void getData() {
        userId = (String) SPUtils.get(this, "userId", "");
    }

    @Override
    protected void findView() {
        webView = findViewById(R.id.web_view);
        webViewAll.initWebView(this, webView, url(), userId, location(), getClass().getSimpleName());
    }

    @Override
    public void onSuccess(Map<String, Object> map, String s) {

    }

    @Override
    public void onCancel(String s) {
        Tool.Toast(this, s);
    }

    //监听返回操作，先在网页历史中后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (webView.canGoBack()) {
                if (webView.copyBackForwardList().getSize() <= 1) {
                    finish();
                } else {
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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
