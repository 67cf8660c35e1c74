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
 * 商品详情页面，商品id与经纬度由首页经 SPUtils "prID"、"latitude"、"longitude" 传入
 */
public class ProductDetailsActivity extends Base_Activity {

    private WebView webView;
    private String userId;
    private String prID;

    public ProductDetailsActivity() {
        super(R.layout.activity_message, false);
    }

    @Override
    protected void getData() {
        userId = (String) SPUtils.get(this, "userId", "");
        prID = (String) SPUtils.get(this, "prID", "");
    }

    @Override
    protected void findView() {
        webView = findViewById(R.id.web_view);
        //获取经纬度
        String latitude = (String) SPUtils.get(this, "latitude", "");
        String longitude = (String) SPUtils.get(this, "longitude", "");
        String location = longitude + "|" + latitude;
        webViewAll.initWebView(this, webView, "http://admin.shop.example/hamburger/index?url=ProductDetails&prid=" + prID, userId, location, "ProductDetailsActivity");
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
