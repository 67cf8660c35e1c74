/*
 * Web page opening the fixed forgot-password address.
 */
package com.ys.hbj.loginregister;

import com.ys.hbj.view.WebPageActivity;

/**
 * 忘记密码页面
 */
public class ForgetPasswordActivity extends WebPageActivity {

    @Override
    protected String url() {
        return "http://admin.shop.example/hamburger/index?url=ForgetPassword";
    }
}
