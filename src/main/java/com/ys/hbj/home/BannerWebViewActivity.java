/*
 * Web page that opens the banner link saved under "linkUrl", or an empty string if none was saved.
 */
package com.ys.hbj.home;

import com.ys.hbj.https.SPUtils;
import com.ys.hbj.view.WebPageActivity;

/**
 * 首页轮播图链接页面，链接由首页经 SPUtils "linkUrl" 传入
 */
public class BannerWebViewActivity extends WebPageActivity {

    @Override
    protected String url() {
        return (String) SPUtils.get(this, "linkUrl", "");
    }
}
