/*
 * Shows one web page full screen, loading the start URL with the stored userId, and keeps
 * navigation inside its own WebView. A failed host lookup replaces the page area with an error
 * layout whose button closes the screen, and SSL errors cancel the load. The back key walks the
 * WebView history. It closes the screen when there is no earlier page, or when the current page's
 * URL contains index?, as the start URL does.
 */
package com.ys.hbj.biologic;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import com.ys.hbj.Base_ACActivity;
import com.ys.hbj.R;
import com.ys.hbj.https.SPUtils;
import com.ys.hbj.view.webViewAll;

import java.util.Map;

public class MaterialTrackActivity extends Base_ACActivity implements View.OnClickListener {

    private WebView mWebView;
    private String userId;
    private String startUrl;


    public MaterialTrackActivity() {
        super(R.layout.activity_material_track);
    }

    @Override
    public void onSuccess(Map<String, Object> map, String message) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCancel(String message) {

    }

    @Override
    protected void getData() {

        tv_title.setText(""+ getString(R.string.yan_xuan_material));
    }

    @Override
    protected void findView() {
        // Hides the ll_title bar before the page is loaded.
        findViewById(R.id.ll_title).setVisibility(View.GONE);
         userId = (String) SPUtils.get(this,
                "userId", "");
        mWebView = (WebView) findViewById(R.id.web_view);
        startUrl = "http://admin.service.example/hamburger/index?url=BioteChain";
        webViewAll.initWebView(this,mWebView, startUrl,userId,"","");
        // Set after initWebView, so this client is the one in force for later loads.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A hit test result other than UNKNOWN means the load came from a tap on page
                // content, so it is loaded here and the call returns true. An UNKNOWN result, as
                // for a redirect, returns false and the WebView loads it itself.
                if(view.getHitTestResult().getType()!= WebView.HitTestResult.UNKNOWN_TYPE){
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
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only host-lookup failures show the error page; other errors get the default
                // handling.
                if(error!=null&&error.getErrorCode()==ERROR_HOST_LOOKUP)
                {
                    showErrorPage();
                }
            }

        });

    }


    /**
     * 显示加载失败的视图
     */
    private void showErrorPage() {
        // Relies on the WebView's parent being a LinearLayout.
        LinearLayout linearLayout = (LinearLayout) mWebView.getParent();
        View ll= View.inflate(MaterialTrackActivity.this,R.layout.webview_error_layout,null);
        View retry = ll.findViewById(R.id.tv_back);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MaterialTrackActivity.this!=null)
                {
                    finish();
                }
            }
        });

        // Removes children from the front until one is left, then adds the error view first at
        // full size; for example, three children become one, then two with the error view first.
        while(linearLayout.getChildCount()>1)
        {
            linearLayout.removeViewAt(0);
        }

        linearLayout.addView(ll,0,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (mWebView.canGoBack()) {

                // With a history of one entry, going back would leave no page, so the screen
                // closes.
                if(mWebView.copyBackForwardList().getSize()<=1)
                {
                    finish();
                }else {
                    // startUrl is cleared so this index check can fire at most once; goBack still
                    // runs after finish in that case.
                    if(startUrl!=null&&startUrl.contains("index?")&&mWebView.copyBackForwardList().getCurrentItem().getOriginalUrl().contains("index?"))
                    {
                        com.ys.hbj.Log.Log.e("WebViewManger",
                                "onKeyDown startUrl=>" + startUrl +" webView.copyBackForwardList().getCurrentItem().getOriginalUrl()=>"+mWebView.copyBackForwardList().getCurrentItem().getOriginalUrl());
                        startUrl=null;
                        finish();
                    }
                    mWebView.goBack(); // goBack()表示返回WebView的上一页面
                }
            } else {
                finish();
            }

            // Every back key-down is consumed here, and other keys go to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
