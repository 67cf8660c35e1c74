package com.ys.hbj.home;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.ys.hbj.Base_Activity;
import com.ys.hbj.Log.Log;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.view.webViewAll;

import java.util.Map;

/**
 * 首页轮播图链接页面，链接由首页经 SPUtils "linkUrl" 传入
 */
public class BannerWebViewActivity extends Base_Activity {

    private WebView webView;
    private String userId;
    private String linkUrl;

    public BannerWebViewActivity() {
        super(R.layout.activity_message, false);
    }

    @Override
    protected void getData() {
        userId = (String) SPUtils.get(this, "userId", "");
        linkUrl = (String) SPUtils.get(this, "linkUrl", "");
    }

    @Override
    protected void findView() {
        webView = findViewById(R.id.web_view);
        webViewAll.initWebView(this, webView, linkUrl, userId, "", "BannerWebViewActivity");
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
