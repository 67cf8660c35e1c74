/*
 * Web page opening the fixed coupon-list address.
 */
package com.ys.hbj.home;

import com.ys.hbj.view.WebPageActivity;

/**
 * 优惠券页面
 */
public class CouponActivity extends WebPageActivity {

    @Override
    protected String url() {
        return "http://admin.shop.example/hamburger/index?url=CouponList";
    }
}
