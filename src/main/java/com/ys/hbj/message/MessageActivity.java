/*
 * Shows a news-list web page for the saved user in a WebView and shows any failure message as a
 * toast. findView passes whatever userId getData stored, so getData has to run first or the page
 * gets a null id.
 */
package com.ys.hbj.message;

import android.webkit.WebView;

import com.ys.hbj.Base_Activity;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.https.Tool;
import com.ys.hbj.view.webViewAll;

import java.util.Map;

public class MessageActivity extends Base_Activity {

    private String userId;
    private WebView webView;

    public MessageActivity() {
        super(R.layout.activity_message, false);
    }

    @Override
    protected void getData() {
        // Falls back to the given default when nothing is saved under "userId".
        userId = (String) SPUtils.get(this, "userId", "");
    }

    @Override
    protected void findView() {
        webView = findViewById(R.id.web_view);
        webViewAll.initWebView(this, webView, "http://admin.app.example/hamburger/index?url=NewsList", userId, "", "");
    }

    @Override
    public void onSuccess(Map<String, Object> map, String s) {

    }

    @Override
    public void onCancel(String s) {
        Tool.Toast(this, s);
    }
}
