/*
 * Read-only login result parsed from JSON.
 */
package com.ys.hbj.obj;

/**
 * 微信登录（UserLoginByWx）及微信授权换取的返回：result_code 为 "T" 成功，userid 为登录的用户 id
 */
public class WXLoginBean {

    private String result_code;
    /**
     * The server's error text when result_code is not "T".
     */
    private String error_msg;
    private String userid;

    public String getResult_code() {
        return result_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getUserid() {
        return userid;
    }
}
