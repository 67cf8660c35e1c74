/*
 * Screen that reads a "url" intent extra and the stored userId in getData, binds the title, the
 * search and list icons and a web view in findView, and routes clicks to onClick. Tapping the list
 * icon loads the url into the web view through webViewAll.initWebView with the userId and two
 * empty strings, while the back view finishes the activity. The success and cancel callbacks do
 * nothing.
 */
package com.ys.hbj.discovery;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ys.hbj.Base_Activity;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.view.webViewAll;

import java.util.Map;

public class DiscoveryActivity extends Base_Activity implements View.OnClickListener {
    private ImageView ivSerach, ivLineList, ivLineMap;
    private WebView webView;
    private TextView tvTitle;
    private String loadUrl;
    private String userId;

    public DiscoveryActivity() {
        super(R.layout.activity_order_discovery, false);
    }

    @Override
    protected void getData() {
        // Null if the extra is absent; an extra of another Serializable type throws
        // ClassCastException here.
        loadUrl = (String) getIntent().getSerializableExtra("url");
        userId = (String) SPUtils.get(this, "userId", "");
    }

    @Override
    protected void findView() {
        tv_back.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        ivSerach = findViewById(R.id.iv_serach);
        ivLineList = findViewById(R.id.iv_line_list);
        ivLineList.setOnClickListener(this);

        tvTitle.setText("" + getString(R.string.app_select_no_shop));
        ivSerach.setImageResource(R.mipmap.ic_search);
        ivSerach.setOnClickListener(this);
        webView = findViewById(R.id.web_view);
        ivLineMap = findViewById(R.id.iv_line_map);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_line_list:// 切换地图页面
                // Nothing is loaded into the web view until this click, and each click calls
                // initWebView again.
                webViewAll.initWebView(this, webView, loadUrl, userId, "", "");
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(Map<String, Object> objectMap, String message) {

    }

    @Override
    public void onCancel(String errMsg) {

    }
}
