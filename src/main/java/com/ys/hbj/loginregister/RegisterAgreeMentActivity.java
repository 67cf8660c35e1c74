/*
 * Web page opening the fixed registration-agreement address.
 */
package com.ys.hbj.loginregister;

import com.ys.hbj.view.WebPageActivity;

/**
 * 注册协议页面
 */
public class RegisterAgreeMentActivity extends WebPageActivity {

    @Override
    protected String url() {
        return "http://admin.shop.example/hamburger/index?url=RegisterAgreement";
    }
}
