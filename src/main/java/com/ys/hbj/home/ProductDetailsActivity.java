/*
 * Web page for one product; the product id is appended to the address and the location is handed
 * to the page.
 */
package com.ys.hbj.home;

import com.ys.hbj.https.SPUtils;
import com.ys.hbj.view.WebPageActivity;

/**
 * 商品详情页面，商品id与经纬度由首页经 SPUtils "prID"、"latitude"、"longitude" 传入
 */
public class ProductDetailsActivity extends WebPageActivity {

    @Override
    protected String url() {
        return "http://admin.shop.example/hamburger/index?url=ProductDetails&prid=" + SPUtils.get(this, "prID", "");
    }

    //获取经纬度
    @Override
    protected String location() {
        String latitude = (String) SPUtils.get(this, "latitude", "");
        String longitude = (String) SPUtils.get(this, "longitude", "");
        // Longitude comes first, e.g. "116.4" and "39.9" give "116.4|39.9"; with nothing saved the
        // result is "|".
        return longitude + "|" + latitude;
    }
}
